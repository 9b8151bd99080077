// Stand-in for Android-PickerView's OnOptionsSelectListener (the library is served by no registry
// here): told the positions chosen in the three columns when the picker's 确定 is tapped.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}

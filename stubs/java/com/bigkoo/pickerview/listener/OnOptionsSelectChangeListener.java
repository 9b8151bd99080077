// Stand-in for Android-PickerView's OnOptionsSelectChangeListener (the library is served by no
// registry here): told the three positions each time a column's choice changes.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}

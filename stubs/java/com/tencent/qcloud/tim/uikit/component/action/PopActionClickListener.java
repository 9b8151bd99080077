// Stand-in for TUIKit 4.x's PopActionClickListener: a popup menu row was chosen for an item.
package com.tencent.qcloud.tim.uikit.component.action;

public interface PopActionClickListener {
    void onActionClick(int index, Object data);
}

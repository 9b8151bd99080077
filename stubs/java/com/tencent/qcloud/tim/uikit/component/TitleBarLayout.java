// Stand-in for TUIKit 4.x's TitleBarLayout: a back button on the left, the title in the middle, and
// a right group (icon and text) that is hidden until the screen shows it.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBarLayout extends LinearLayout {
    private final TextView leftTitle;
    private final TextView middleTitle;
    private final LinearLayout rightGroup;
    private final ImageView rightIcon;
    private final TextView rightTitle;

    public TitleBarLayout(Context context) {
        super(context);
        int dp = (int) context.getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        setMinimumHeight(48 * dp);
        // The back button does nothing until setOnLeftClickListener is called, unlike TUIKit,
        // whose title bar finishes the hosting Activity on a back tap by default.
        leftTitle = text(context, "返回", 0xFF437CFF);
        leftTitle.setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);
        addView(leftTitle);
        middleTitle = text(context, "", 0xFF333333);
        middleTitle.setTextSize(17);
        middleTitle.setGravity(Gravity.CENTER);
        addView(middleTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightGroup = new LinearLayout(context);
        rightGroup.setGravity(Gravity.CENTER_VERTICAL);
        rightGroup.setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);
        rightGroup.setVisibility(GONE);
        rightIcon = new ImageView(context);
        rightGroup.addView(rightIcon, new LayoutParams(20 * dp, 20 * dp));
        rightTitle = text(context, "", 0xFF333333);
        rightGroup.addView(rightTitle);
        addView(rightGroup);
    }

    private static TextView text(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(15);
        return view;
    }

    public TextView getMiddleTitle() {
        return middleTitle;
    }

    public LinearLayout getRightGroup() {
        return rightGroup;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public TextView getRightTitle() {
        return rightTitle;
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        leftTitle.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        rightGroup.setOnClickListener(listener);
    }
}

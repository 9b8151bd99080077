// Stand-in for TUIKit 4.x's InputLayout: a text box with 发送, a 常用语 button that lists the preset
// phrases (TipFragment) to send with one tap, and the extra actions the screen adds.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.component.face.TipFragment;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

public class InputLayout extends LinearLayout {
    private final ChatLayout chatLayout;
    private final EditText inputText;
    private final LinearLayout actions;
    private final LinearLayout tips;
    private final int dp;

    public InputLayout(Context context, ChatLayout chatLayout) {
        super(context);
        this.chatLayout = chatLayout;
        dp = (int) context.getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        setPadding(8 * dp, 4 * dp, 8 * dp, 4 * dp);

        LinearLayout line = new LinearLayout(context);
        line.setGravity(Gravity.CENTER_VERTICAL);
        inputText = new EditText(context);
        inputText.setHint("请输入消息");
        line.addView(inputText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        line.addView(button("发送", v -> send(inputText.getText().toString().trim(), true)));
        addView(line);

        actions = new LinearLayout(context);
        actions.addView(button("常用语", v -> toggleTips()));
        addView(actions);

        tips = new LinearLayout(context);
        tips.setOrientation(VERTICAL);
        tips.setVisibility(GONE);
        addView(tips);
    }

    public EditText getInputText() {
        return inputText;
    }

    /** Adds a button for the action beside 常用语. */
    public void addAction(InputMoreActionUnit unit) {
        // The button shows at once beside 常用语, unlike TUIKit, which lists added actions in the
        // more panel opened by its + button.
        actions.addView(button(getContext().getString(unit.getTitleId()), unit.getOnClickListener()));
    }

    private TextView button(String label, View.OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextColor(0xFFFFFFFF);
        button.setBackgroundColor(0xFF437CFF);
        button.setPadding(12 * dp, 6 * dp, 12 * dp, 6 * dp);
        button.setOnClickListener(listener);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(4 * dp, 4 * dp, 4 * dp, 4 * dp);
        button.setLayoutParams(params);
        return button;
    }

    private void send(String text, boolean fromBox) {
        if (text.isEmpty()) return;
        chatLayout.sendMessage(MessageInfoUtil.buildTextMessage(text), false);
        if (fromBox) inputText.setText("");
    }

    /** Shows the phrases held now (one row each, a tap sends it), or hides them. */
    private void toggleTips() {
        if (tips.getVisibility() == VISIBLE) {
            tips.setVisibility(GONE);
            return;
        }
        tips.removeAllViews();
        for (String tip : TipFragment.getData()) {
            TextView row = new TextView(getContext());
            row.setText(tip);
            row.setTextColor(0xFF333333);
            row.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
            row.setOnClickListener(v -> {
                tips.setVisibility(GONE);
                send(tip, false);
            });
            tips.addView(row);
        }
        tips.setVisibility(VISIBLE);
    }
}

// Stand-in for the customised TUIKit's ConversationCommonHolder: one conversation row, its title
// followed by the app's remark for that id (mRemarkMap, filled by the app), and the last message.
// A pinned row has a blue tint.
package com.tencent.qcloud.tim.uikit.modules.conversation.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.HashMap;
import java.util.Map;

public class ConversationCommonHolder extends RecyclerView.ViewHolder {
    /** Remark text by conversation id, appended to the row's title. */
    public static Map<String, String> mRemarkMap = new HashMap<>();

    private final TextView title;
    private final TextView message;

    public ConversationCommonHolder(Context context) {
        super(new LinearLayout(context));
        int dp = (int) context.getResources().getDisplayMetrics().density;
        LinearLayout row = (LinearLayout) itemView;
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(16 * dp, 12 * dp, 16 * dp, 12 * dp);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        title = new TextView(context);
        title.setTextColor(0xFF333333);
        title.setTextSize(16);
        row.addView(title);
        message = new TextView(context);
        message.setTextColor(0xFF999999);
        message.setTextSize(13);
        message.setSingleLine(true);
        row.addView(message);
    }

    public void layoutViews(ConversationInfo conversation, int position) {
        String remark = mRemarkMap.get(conversation.getId());
        title.setText(conversation.getTitle() + (remark == null ? "" : remark));
        TIMElem elem = conversation.getLastMessage() == null ? null : conversation.getLastMessage().getElement();
        message.setText(elem instanceof TIMTextElem ? ((TIMTextElem) elem).getText() : elem == null ? "" : "[自定义消息]");
        itemView.setBackgroundColor(conversation.isTop() ? 0xFFE8F0FF : 0xFFFFFFFF);
    }
}

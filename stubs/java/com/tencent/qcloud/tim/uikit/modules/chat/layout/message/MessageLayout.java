// Stand-in for TUIKit 4.x's MessageLayout: the list of a conversation's messages, mine on the right
// and the peer's on the left with their nickname. Text is drawn as text; a custom message is drawn
// by the registered IOnCustomMessageDrawListener into its bubble.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows messages in a RecyclerView built in code, one row per message: a nickname line, hidden for
 * messages marked self, over a bubble aligned right for self and left otherwise. A custom element
 * goes to the draw listener when one is set; otherwise the bubble gets a TextView with the text,
 * or a placeholder for any other element. Each bind empties the bubble first, so drawn views do
 * not pile up when rows are reused.
 */
public class MessageLayout extends RecyclerView {
    private final List<MessageInfo> messages = new ArrayList<>();
    private IOnCustomMessageDrawListener drawListener;

    public MessageLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MessageAdapter());
    }

    /** Custom messages are drawn by the listener from now on, those shown included. */
    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        drawListener = listener;
        getAdapter().notifyDataSetChanged();
    }

    /** Shows the messages, oldest first, scrolled to the newest. */
    public void setMessages(List<MessageInfo> list) {
        messages.clear();
        messages.addAll(list);
        getAdapter().notifyDataSetChanged();
        if (!messages.isEmpty()) scrollToPosition(messages.size() - 1);
    }

    private static class Holder extends ViewHolder implements ICustomMessageViewGroup {
        final TextView name;
        final FrameLayout bubble;

        Holder(LinearLayout row) {
            super(row);
            name = (TextView) row.getChildAt(0);
            bubble = (FrameLayout) row.getChildAt(1);
        }

        @Override
        public void addMessageContentView(View view) {
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            bubble.addView(view);
        }
    }

    private class MessageAdapter extends Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int dp = (int) context.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(12 * dp, 6 * dp, 12 * dp, 6 * dp);
            row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView name = new TextView(context);
            name.setTextSize(12);
            name.setTextColor(0xFF999999);
            row.addView(name);
            FrameLayout bubble = new FrameLayout(context);
            bubble.setPadding(10 * dp, 8 * dp, 10 * dp, 8 * dp);
            row.addView(bubble, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(row);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            MessageInfo info = messages.get(position);
            boolean self = info.isSelf();
            ((LinearLayout) holder.itemView).setGravity(self ? Gravity.END : Gravity.START);
            holder.name.setText(info.getTIMMessage().getSenderNickname());
            holder.name.setVisibility(self ? GONE : VISIBLE);
            holder.bubble.setBackgroundColor(self ? 0xFFCFE0FF : 0xFFFFFFFF);
            holder.bubble.removeAllViews();
            TIMElem elem = info.getElement();
            if (elem instanceof TIMCustomElem && drawListener != null) {
                drawListener.onDraw(holder, info);
            } else {
                TextView text = new TextView(holder.itemView.getContext());
                text.setTextColor(0xFF333333);
                text.setTextSize(15);
                text.setText(elem instanceof TIMTextElem ? ((TIMTextElem) elem).getText() : "[自定义消息]");
                holder.addMessageContentView(text);
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}

// Stand-in for the customised TUIKit's ConversationLayout: the logged-in user's conversations from
// the in-process IM (TIMManager), pinned ones first, then the newest. A row's title is the nickname
// the peer last sent with, else the peer's id; conversations with no message are not listed. Pins
// are kept per user for the life of the process.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationLayout extends FrameLayout {

    public interface OnLoadConversationListener {
        void start();

        void success(int rc, int unread);

        void fail();
    }

    /** "user|peer" of each pinned conversation. */
    private static final Set<String> PINNED = new HashSet<>();

    private final ConversationListLayout list;

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ConversationListLayout(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ConversationListLayout getConversationList() {
        return list;
    }

    /** Loads the list: start(), then success(rows, unread messages) or fail() when the IM is not logged in. */
    public void initDefault(OnLoadConversationListener listener) {
        listener.start();
        TIMManager im = TIMManager.getInstance();
        String me = im.getLoginUser();
        if (me.isEmpty()) {
            listener.fail();
            return;
        }
        List<ConversationInfo> rows = new ArrayList<>();
        int unread = 0;
        for (TIMConversation c : im.getConversationList()) {
            TIMMessage last = c.getLastMsg();
            if (last == null) continue;
            String title = c.getPeer();
            List<TIMMessage> messages = c.getMessages();
            for (int i = messages.size() - 1; i >= 0; i--) {
                TIMMessage m = messages.get(i);
                if (!m.isSelf() && !m.getSenderNickname().isEmpty()) {
                    title = m.getSenderNickname();
                    break;
                }
            }
            rows.add(new ConversationInfo(c.getPeer(), title, c.getType() == TIMConversationType.Group,
                    PINNED.contains(me + "|" + c.getPeer()), new MessageInfo(last)));
            unread += (int) c.getUnreadMessageNum();
        }
        list.setData(sorted(rows));
        listener.success(rows.size(), unread);
    }

    /** Pins the conversation, or unpins a pinned one, and sorts the list again. */
    public void setConversationTop(int index, ConversationInfo conversation) {
        String key = TIMManager.getInstance().getLoginUser() + "|" + conversation.getId();
        conversation.setTop(!conversation.isTop());
        if (conversation.isTop()) PINNED.add(key);
        else PINNED.remove(key);
        list.setData(sorted(new ArrayList<>(list.getData())));
    }

    /** Deletes the conversation from the IM and from the list. */
    public void deleteConversation(int index, ConversationInfo conversation) {
        TIMManager im = TIMManager.getInstance();
        im.deleteConversation(conversation.isGroup() ? TIMConversationType.Group : TIMConversationType.C2C,
                conversation.getId());
        PINNED.remove(im.getLoginUser() + "|" + conversation.getId());
        List<ConversationInfo> rows = new ArrayList<>(list.getData());
        rows.remove(conversation);
        list.setData(rows);
    }

    /** Draws the rows again (after the app changed the remarks). */
    public void update() {
        list.getAdapter().notifyDataSetChanged();
    }

    private List<ConversationInfo> sorted(List<ConversationInfo> rows) {
        rows.sort((a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1)
                : Long.compare(seq(b), seq(a)));
        return rows;
    }

    private static long seq(ConversationInfo row) {
        return row.getLastMessage().getTIMMessage().getSeq();
    }
}

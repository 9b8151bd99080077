// Stand-in for Tencent IMSDK 4.x's TIMConversation: the logged-in user's side of a conversation
// with one peer. The messages are shared with the peer's side (TIMManager keeps them per pair).
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String owner;
    private final String peer;
    final List<TIMMessage> messages;
    /** How many of the messages the owner has read. */
    int read;

    TIMConversation(TIMConversationType type, String owner, String peer, List<TIMMessage> messages) {
        this.type = type;
        this.owner = owner;
        this.peer = peer;
        this.messages = messages;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Stamps the message as the owner's and keeps it; the peer's conversation list shows it too. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        TIMManager manager = TIMManager.getInstance();
        if (!owner.equals(manager.getLoginUser())) {
            callBack.onError(6014, "not logged in as " + owner);
            return;
        }
        if (msg.getElementCount() == 0) {
            callBack.onError(6004, "empty message");
            return;
        }
        manager.deliver(this, msg);
        callBack.onSuccess(msg);
    }

    /** The messages, oldest first. */
    public List<TIMMessage> getMessages() {
        synchronized (TIMManager.getInstance()) {
            return new ArrayList<>(messages);
        }
    }

    /** The newest message, or null. */
    public TIMMessage getLastMsg() {
        synchronized (TIMManager.getInstance()) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** Messages from the peer the owner has not seen yet. */
    public long getUnreadMessageNum() {
        synchronized (TIMManager.getInstance()) {
            long n = 0;
            for (int i = read; i < messages.size(); i++) if (!owner.equals(messages.get(i).sender)) n++;
            return n;
        }
    }

    /** Marks every message as seen. */
    public void setReadMessage() {
        synchronized (TIMManager.getInstance()) {
            read = messages.size();
        }
    }
}

// Stand-in for TUIKit 4.x's ConversationInfo: one row of the conversation list.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class ConversationInfo {
    private final String id;
    private final String title;
    private final boolean group;
    private boolean top;
    private final MessageInfo lastMessage;

    /**
     * Fields are set only here; the kit's ConversationInfo instead has a setter for each field.
     */
    public ConversationInfo(String id, String title, boolean group, boolean top, MessageInfo lastMessage) {
        this.id = id;
        this.title = title;
        this.group = group;
        this.top = top;
        this.lastMessage = lastMessage;
    }

    /** The peer's IM id. */
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public MessageInfo getLastMessage() {
        return lastMessage;
    }
}

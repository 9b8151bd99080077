// Stand-in for TUIKit 4.x's ChatLayout: the chat screen's view, a title bar, the conversation's
// messages and the input. Messages go through the in-process IM (TIMManager) with the user's
// nickname (ChatManagerKit.nickName); the list shows the conversation again after each send.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private TIMConversation conversation;

    public ChatLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF5F6F8);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageLayout(context);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputLayout(context, this);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    /** Opens the conversation: its name as the title, its messages, all marked read. Null shows nothing. */
    public void setChatInfo(ChatInfo chatInfo) {
        if (chatInfo == null) return;
        titleBar.getMiddleTitle().setText(chatInfo.getChatName());
        conversation = TIMManager.getInstance().getConversation(chatInfo.getType(), chatInfo.getId());
        conversation.setReadMessage();
        showMessages();
    }

    /** Sends the message in this conversation; a refusal is toasted. */
    public void sendMessage(MessageInfo message, boolean retry) {
        if (conversation == null) {
            ToastUtil.toastShortMessage("发送失败：没有会话");
            return;
        }
        message.getTIMMessage().setSenderNickname(ChatManagerKit.nickName);
        conversation.sendMessage(message.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.toastShortMessage("发送失败：" + desc);
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                showMessages();
            }
        });
    }

    private void showMessages() {
        List<MessageInfo> list = new ArrayList<>();
        for (TIMMessage m : conversation.getMessages()) list.add(new MessageInfo(m));
        messageLayout.setMessages(list);
    }
}

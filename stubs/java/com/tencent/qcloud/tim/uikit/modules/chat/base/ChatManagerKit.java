// Stand-in for TUIKit's ChatManagerKit: only the nickname the app sets after loading the
// user's profile (Kotlin: ChatManagerKit.nickName = ...); the chat stand-in sends it with messages.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

public class ChatManagerKit {

    /** The current user's nickname shown with the messages they send; null until the app sets it. */
    public static String nickName;
}

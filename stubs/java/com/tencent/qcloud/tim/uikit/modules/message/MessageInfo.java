// Stand-in for TUIKit 4.x's MessageInfo: a message as the kit's lists show it, over the IM message.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

public class MessageInfo {
    private final TIMMessage timMessage;

    public MessageInfo(TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public TIMMessage getTIMMessage() {
        return timMessage;
    }

    /** The first element: the text, or the custom data. */
    public TIMElem getElement() {
        return timMessage.getElementCount() > 0 ? timMessage.getElement(0) : null;
    }

    public boolean isSelf() {
        return timMessage.isSelf();
    }

    @Override
    public String toString() {
        return "MessageInfo{" + timMessage + "}";
    }
}

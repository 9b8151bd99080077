// Stand-in for Tencent IMSDK 4.x's TIMMessage: a message of elements, stamped with its sender, the
// sender's nickname and an order number when it is sent.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    String sender = "";
    private String senderNickname = "";
    long seq;

    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    /** The IM id of the user who sent it ("" before it is sent). */
    public String getSender() {
        return sender;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    /** The nickname shown with the message; sent along with it. */
    public void setSenderNickname(String nickname) {
        this.senderNickname = nickname == null ? "" : nickname;
    }

    /** True when the logged-in user sent it. */
    public boolean isSelf() {
        return sender.equals(TIMManager.getInstance().getLoginUser());
    }

    /** Grows with every message sent in this process, so it orders messages and conversations. */
    public long getSeq() {
        return seq;
    }

    @Override
    public String toString() {
        return "TIMMessage{sender=" + sender + ", seq=" + seq + ", elements=" + elements.size() + "}";
    }
}

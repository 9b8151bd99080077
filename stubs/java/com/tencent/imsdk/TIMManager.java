// Stand-in for Tencent IMSDK 4.x's TIMManager (the SDK needs Tencent's IM cloud and native code): an
// IM inside the process. Any non-empty id logs in; a message sent from A to B is kept once for the
// pair and both A's and B's conversation lists show the conversation; deleting a conversation takes
// it off the deleting user's list only.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private String loginUser = "";
    private long nextSeq = 1;
    /** Messages per pair of ids ("a|b", a before b). */
    private final Map<String, List<TIMMessage>> threads = new HashMap<>();
    /** Each user's conversations, by peer. */
    private final Map<String, Map<String, TIMConversation>> lists = new HashMap<>();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Logs in as the id (the sig is not checked here); an empty id is refused with 6017. */
    public void login(String identifier, String userSig, TIMCallBack callBack) {
        if (identifier == null || identifier.isEmpty()) {
            callBack.onError(6017, "identifier is empty");
            return;
        }
        synchronized (this) {
            loginUser = identifier;
        }
        callBack.onSuccess();
    }

    /** The logged-in id, "" when none. */
    public synchronized String getLoginUser() {
        return loginUser;
    }

    /** The logged-in user's conversation with the peer; made (and listed) when it is new. */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        return side(type, loginUser, peer);
    }

    /** The logged-in user's conversations. */
    public synchronized List<TIMConversation> getConversationList() {
        Map<String, TIMConversation> list = lists.get(loginUser);
        return list == null ? new ArrayList<>() : new ArrayList<>(list.values());
    }

    /** Takes the conversation off the logged-in user's list; its messages stay for the peer. */
    public synchronized boolean deleteConversation(TIMConversationType type, String peer) {
        Map<String, TIMConversation> list = lists.get(loginUser);
        return list != null && list.remove(peer) != null;
    }

    private TIMConversation side(TIMConversationType type, String owner, String peer) {
        Map<String, TIMConversation> list = lists.get(owner);
        if (list == null) lists.put(owner, list = new LinkedHashMap<>());
        TIMConversation c = list.get(peer);
        if (c == null) {
            String key = owner.compareTo(peer) < 0 ? owner + "|" + peer : peer + "|" + owner;
            List<TIMMessage> messages = threads.get(key);
            if (messages == null) threads.put(key, messages = new ArrayList<>());
            list.put(peer, c = new TIMConversation(type, owner, peer, messages));
        }
        return c;
    }

    /** Keeps a message sent on the owner's side; each side is listed again if it was deleted. */
    synchronized void deliver(TIMConversation from, TIMMessage msg) {
        msg.sender = loginUser;
        msg.seq = nextSeq++;
        from.messages.add(msg);
        from.read = from.messages.size();
        side(from.getType(), loginUser, from.getPeer());
        if (from.getType() == TIMConversationType.C2C) side(from.getType(), from.getPeer(), loginUser);
    }
}

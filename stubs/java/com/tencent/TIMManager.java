// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store kept in
// memory, with each user's conversations apart. Callbacks run on the main thread.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    /** Each user's conversations, by type and peer. */
    private final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>();
    private final List<TIMMessageListener> listeners = new ArrayList<>();
    private String loginUser = "";
    private TIMUserStatusListener statusListener;
    private TIMLogLevel logLevel = TIMLogLevel.INFO;

    public static TIMManager getInstance() { return instance; }

    static void post(final Object cb, final int code, final String desc, final Object value) {
        if (cb == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (cb instanceof TIMCallBack) {
                    if (code == 0) ((TIMCallBack) cb).onSuccess(); else ((TIMCallBack) cb).onError(code, desc);
                } else if (code == 0) {
                    ((TIMValueCallBack<Object>) cb).onSuccess(value);
                } else {
                    ((TIMValueCallBack<Object>) cb).onError(code, desc);
                }
            }
        });
    }

    /** Refuses an empty identifier or signature, and an app id that differs from the user's. */
    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        if (user == null || user.getIdentifier() == null || user.getIdentifier().isEmpty()
                || userSig == null || userSig.isEmpty() || !String.valueOf(sdkAppId).equals(user.getAppIdAt3rd())) {
            post(cb, 6017, "invalid parameters", null);
            return;
        }
        loginUser = user.getIdentifier();
        post(cb, 0, null, null);
    }

    public void logout(TIMCallBack cb) {
        loginUser = "";
        post(cb, 0, null, null);
    }

    public String getLoginUser() { return loginUser; }

    public void setLogLevel(TIMLogLevel level) { logLevel = level; }

    public void setUserStatusListener(TIMUserStatusListener listener) { statusListener = listener; }

    /** The same account logged in elsewhere: this session ends and the status listener hears it. */
    public void forceOffline() {
        loginUser = "";
        if (statusListener != null) statusListener.onForceOffline();
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    private Map<String, TIMConversation> conversationsOf(String user) {
        Map<String, TIMConversation> map = conversations.get(user);
        if (map == null) conversations.put(user, map = new LinkedHashMap<>());
        return map;
    }

    /** The conversation (type, peer) of the given user. */
    synchronized TIMConversation conversation(String user, TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation c = conversationsOf(user).get(key);
        if (c == null) conversationsOf(user).put(key, c = new TIMConversation(type, peer));
        return c;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        return conversation(loginUser, type, peer);
    }

    /** The logged-in user's conversations holding messages or a draft. */
    public synchronized List<TIMConversation> getConversionList() {
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation c : conversationsOf(loginUser).values()) {
            if (!c.messages.isEmpty() || c.hasDraft()) list.add(c);
        }
        return list;
    }

    public synchronized boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return conversationsOf(loginUser).remove(type + "/" + peer) != null;
    }

    /** Delivers a message from sender into the conversation (type, peer) of user to; the listeners hear it when to is logged in. */
    public void deliver(String to, TIMConversationType type, String peer, String sender, final TIMMessage msg) {
        synchronized (this) {
            conversation(to, type, peer).receive(msg, sender);
            if (!to.equals(loginUser)) return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener l : new ArrayList<>(listeners)) {
                    if (l.onNewMessages(Collections.singletonList(msg))) break;
                }
            }
        });
    }
}

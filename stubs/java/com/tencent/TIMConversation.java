// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** One conversation of the store: its messages (oldest first), unread count and draft. */
public class TIMConversation {
    private final TIMConversationType type;
    private String peer;
    final List<TIMMessage> messages = new ArrayList<>();
    private long unread;
    private TIMMessageDraft draft;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    private void setPeer(String peer) { this.peer = peer; }

    public TIMConversationType getType() { return type; }

    public String getPeer() { return peer; }

    public String getIdentifer() { return peer; }

    public long getUnreadMessageNum() { return unread; }

    public void setReadMessage() { unread = 0; }

    public boolean hasDraft() { return draft != null; }

    public TIMMessageDraft getDraft() { return draft; }

    public void setDraft(TIMMessageDraft draft) { this.draft = draft; }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) { send(msg, cb, true); }

    /**
     * An online message is neither kept nor delivered to anyone here; the IM SDK sends it to peers
     * who are online without storing it.
     */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) { send(msg, cb, false); }

    private void send(TIMMessage msg, TIMValueCallBack<TIMMessage> cb, boolean store) {
        String user = TIMManager.getInstance().getLoginUser();
        if (msg == null) {
            TIMManager.post(cb, 6004, "empty message", null);
            return;
        }
        synchronized (TIMManager.getInstance()) {
            if (msg.conversation != null && msg.conversation != this) msg = msg.copy();
            msg.conversation = this;
            msg.sender = user;
            msg.self = true;
            msg.timestamp = System.currentTimeMillis() / 1000;
            if (user.isEmpty() || msg.getElementCount() == 0) {
                TIMManager.post(cb, user.isEmpty() ? 6014 : 6004, user.isEmpty() ? "not logged in" : "empty message", null);
                return;
            }
            if (store) messages.add(msg);
        }
        if (store && type == TIMConversationType.C2C && !peer.equals(user)) {
            TIMManager.getInstance().deliver(peer, type, user, user, msg.copy());
        } else if (store && type == TIMConversationType.Group) {
            for (String member : TIMGroupManager.getInstance().members(peer)) {
                if (!member.equals(user)) TIMManager.getInstance().deliver(member, type, peer, user, msg.copy());
            }
        }
        TIMManager.post(cb, 0, null, msg);
    }

    /** Up to count messages older than last (all when last is null), newest first. */
    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> list = new ArrayList<>();
        synchronized (TIMManager.getInstance()) {
            int end = last == null ? messages.size() : messages.indexOf(last);
            for (int i = end - 1; i >= 0 && list.size() < count; i--) list.add(messages.get(i));
        }
        TIMManager.post(cb, 0, null, list);
    }

    /** The newest count messages, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        List<TIMMessage> list = new ArrayList<>();
        synchronized (TIMManager.getInstance()) {
            for (int i = messages.size() - 1; i >= 0 && list.size() < count; i--) list.add(messages.get(i));
        }
        return list;
    }

    void receive(TIMMessage msg, String sender) {
        msg.conversation = this;
        msg.sender = sender;
        msg.self = false;
        messages.add(msg);
        unread++;
    }
}

// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elems = new ArrayList<>();
    private static long seq;
    private final String msgId = String.valueOf(++seq);
    TIMConversation conversation;
    String sender;
    boolean self;
    long timestamp = System.currentTimeMillis() / 1000;

    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elems.add(elem);
        return 0;
    }

    /** A copy with the same elements, as a forwarded message. */
    TIMMessage copy() {
        TIMMessage m = new TIMMessage();
        m.elems.addAll(elems);
        return m;
    }

    public String getMsgId() { return msgId; }

    public long getElementCount() { return elems.size(); }

    public TIMElem getElement(int i) { return elems.get(i); }

    public TIMConversation getConversation() { return conversation; }

    public String getSender() { return sender; }

    public boolean isSelf() { return self; }

    /** Seconds since the epoch. */
    public long timestamp() { return timestamp; }
}

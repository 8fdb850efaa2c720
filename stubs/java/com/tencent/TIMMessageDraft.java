// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessageDraft {
    private final List<TIMElem> elems = new ArrayList<>();
    private final long timestamp = System.currentTimeMillis() / 1000;

    public void addElem(TIMElem elem) { elems.add(elem); }

    public List<TIMElem> getElems() { return elems; }

    /** Seconds, as TIMMessage.timestamp(). */
    public long getTimestamp() { return timestamp; }
}

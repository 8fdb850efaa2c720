// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}

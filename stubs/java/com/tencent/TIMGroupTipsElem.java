// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store.
package com.tencent;

public class TIMGroupTipsElem extends TIMElem {
    @Override
    public TIMElemType getType() { return TIMElemType.GroupTips; }
}

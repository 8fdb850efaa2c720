// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store.
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text = "";

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    @Override
    public TIMElemType getType() { return TIMElemType.Text; }
}

// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store.
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private byte[] data;

    public byte[] getData() { return data; }

    public void setData(byte[] data) { this.data = data; }

    @Override
    public TIMElemType getType() { return TIMElemType.Custom; }
}

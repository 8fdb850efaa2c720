// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store.
package com.tencent;

public class TIMSoundElem extends TIMElem {
    private String path;

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    @Override
    public TIMElemType getType() { return TIMElemType.Sound; }
}

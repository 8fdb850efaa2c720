// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store.
package com.tencent;

public enum TIMElemType {
    Text, Image, Sound, Video, Custom, GroupTips
}

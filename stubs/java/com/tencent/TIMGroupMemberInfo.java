// Stand-in for the Tencent IM SDK (not served with this API): an in-app message store.
package com.tencent;

public class TIMGroupMemberInfo {
    private String user;

    public void setUser(String user) { this.user = user; }

    public String getUser() { return user; }
}

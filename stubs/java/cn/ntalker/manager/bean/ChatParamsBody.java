// Stand-in for Ntalker's ChatParamsBody: which customer-service setting a chat opens.
package cn.ntalker.manager.bean;

public class ChatParamsBody {
    public String settingId;
}

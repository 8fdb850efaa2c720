/*
 * Wraps TIMGroupManager for two jobs, creating a group and asking to join one. createGroup turns
 * the member ids into member infos and always adds "admin". It then fills a CreateGroupParam with
 * an optional id, a name, an add option that lets anyone join, and the group type, and the result
 * comes back through the callback. joinGroup sends its outcome to a Handler: what 1 means joined,
 * including error 10013; what 0 carries the error code in arg2 and the error text in obj. The
 * working methods are static and use no instance state.
 */
package com.mivatro.chatlib.service;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivatro.chatlib.business.ProfileSummary;
import com.mivatro.chatlib.utils.LoggerUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupAddOpt;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GroupService {
    /**
     * These type strings are meant for the type argument of createGroup.
     */
    public static final String privateGroup = "Private";
    public static final String publicGroup = "Public";
    public static final String chatRoom = "ChatRoom";

    private GroupService() {
    }

    private static GroupService groupService;

    public static GroupService getInstance() {
        if (groupService == null) {
            groupService = new GroupService();
        }
        return groupService;
    }

    /**
     * 创建群组
     *
     * @param groupId  群组Id，为空时不指定
     * @param name     群组名字，为空时使用当前时间戳
     * @param type     群聊类型（公开群、私密群等，具体分类）
     * @param members  群成员
     * @param callBack 回调
     */
    public static void createGroup(String groupId, String name, String type, List<String> members, TIMValueCallBack<String> callBack) {
        List<TIMGroupMemberInfo> memberinfos = new ArrayList<>();
        TIMGroupMemberInfo memberInfo;
        // With null members the list holds only "admin"; duplicates are not removed, so passing
        // "admin" adds it twice.
        if (members!=null){
            for (String m:members) {
                memberInfo= new TIMGroupMemberInfo();
                memberInfo.setUser(m);
                memberinfos.add(memberInfo);
            }
        }
        // 管理员账号始终加入群成员
        memberInfo= new TIMGroupMemberInfo();
        memberInfo.setUser("admin");
        memberinfos.add(memberInfo);

        //创建群参数
        TIMGroupManager.CreateGroupParam param = TIMGroupManager.getInstance().new CreateGroupParam();
        // A null or empty groupId leaves the id unset on the param.
        if (!TextUtils.isEmpty(groupId)) {
            param.setGroupId(groupId);
        }
        String groupName = name;
        if (TextUtils.isEmpty(name)) {
            // With no name given, the name is the current time in epoch milliseconds, written as a
            // decimal string.
            groupName = String.valueOf(Calendar.getInstance().getTimeInMillis());
        }
        // Every group made here lets anyone join, whatever its type.
        param.setAddOption(TIMGroupAddOpt.TIM_GROUP_ADD_ANY);
        param.setGroupName(groupName);
        param.setMembers(memberinfos);
        param.setGroupType(type);
        TIMGroupManager.getInstance().createGroup(param, callBack);
    }

    public static void createGroup(String name, String type, List<String> members, TIMValueCallBack<String> callBack) {
        // Same as the five-argument form, with no group id.
        createGroup(null, name, type, members, callBack);
    }

    public static void initGroup(ArrayList<? extends ProfileSummary> groupList){
    }

    /**
     * 申请加入群
     * @param groupId 群id
     * @param joinGroupContent 申请内容
     */
    public static void joinGroup(String groupId, String joinGroupContent, final Handler handler){
        TIMGroupManager.getInstance().applyJoinGroup(groupId, joinGroupContent, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                LoggerUtil.error("applyJoinGroup i=" + i + " s=" + s);
                if (handler!=null){
                    // 10013: 已在群中，按成功处理
                    if (10013 == i){
                        handler.sendEmptyMessage(1);
                    }else {
                        // Message.obtain(handler, what, arg1, arg2, obj) gives what 0, arg1 0, the
                        // error code in arg2 and the error text in obj.
                        handler.sendMessage(Message.obtain(handler,0,0,i,s));
                    }
                }
            }

            @Override
            public void onSuccess() {
                LoggerUtil.error("applyJoinGroup success");
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }
}

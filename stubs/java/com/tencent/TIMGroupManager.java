// Stand-in for the Tencent IM SDK (not served with this API): groups kept in memory.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the real SDK, which works through the IM server, groups and their owners live only in
 * this process's memory and are lost when it ends.
 */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();
    private final Map<String, Set<String>> members = new HashMap<>();
    private final Map<String, String> owners = new HashMap<>();
    private int seq;

    public static TIMGroupManager getInstance() { return instance; }

    public class CreateGroupParam {
        String groupId, groupName, groupType;
        List<TIMGroupMemberInfo> members;
        TIMGroupAddOpt addOption;

        public void setGroupId(String groupId) { this.groupId = groupId; }

        public void setGroupName(String groupName) { this.groupName = groupName; }

        public void setGroupType(String groupType) { this.groupType = groupType; }

        public void setMembers(List<TIMGroupMemberInfo> members) { this.members = members; }

        public void setAddOption(TIMGroupAddOpt addOption) { this.addOption = addOption; }
    }

    /** The group's members; none for a group this store does not know. */
    synchronized List<String> members(String groupId) {
        Set<String> set = members.get(groupId);
        return set == null ? new ArrayList<String>() : new ArrayList<>(set);
    }

    /** 10021: the group id is taken. */
    public synchronized void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
        String user = TIMManager.getInstance().getLoginUser();
        // A group with no id gets "@TGS#" plus a counter that restarts with each launch, where the
        // real SDK takes the id from its server.
        String id = param.groupId == null ? "@TGS#" + (++seq) : param.groupId;
        if (user.isEmpty() || param.groupName == null || param.groupType == null) {
            TIMManager.post(cb, 10004, "invalid parameters", null);
        } else if (members.containsKey(id)) {
            TIMManager.post(cb, 10021, "group id already used", null);
        } else {
            Set<String> set = new LinkedHashSet<>();
            set.add(user);
            if (param.members != null) for (TIMGroupMemberInfo m : param.members) set.add(m.getUser());
            members.put(id, set);
            owners.put(id, user);
            TIMManager.post(cb, 0, null, id);
        }
    }

    /** 10010: no such group; 10013: already a member. */
    public synchronized void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        // The group's add option is never checked, so any logged-in user joins at once, with none
        // of the approval the real SDK can require.
        Set<String> set = members.get(groupId);
        String user = TIMManager.getInstance().getLoginUser();
        if (set == null || user.isEmpty()) {
            TIMManager.post(cb, 10010, "group not found", null);
        } else if (!set.add(user)) {
            TIMManager.post(cb, 10013, "already a member", null);
        } else {
            TIMManager.post(cb, 0, null, null);
        }
    }

    /** Only the owner may hand the group to one of its members. */
    public synchronized void modifyGroupOwner(String groupId, String identifier, TIMCallBack cb) {
        Set<String> set = members.get(groupId);
        if (set == null) {
            TIMManager.post(cb, 10010, "group not found", null);
        } else if (!TIMManager.getInstance().getLoginUser().equals(owners.get(groupId)) || !set.contains(identifier)) {
            TIMManager.post(cb, 10007, "no permission", null);
        } else {
            owners.put(groupId, identifier);
            TIMManager.post(cb, 0, null, null);
        }
    }

    /** 10010: no such group, or not a member. */
    public synchronized void quitGroup(String groupId, TIMCallBack cb) {
        Set<String> set = members.get(groupId);
        if (set == null || !set.remove(TIMManager.getInstance().getLoginUser())) {
            TIMManager.post(cb, 10010, "not a member", null);
        } else {
            TIMManager.post(cb, 0, null, null);
        }
    }
}

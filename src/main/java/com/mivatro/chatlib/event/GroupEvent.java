package com.mivatro.chatlib.event;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;

import java.util.Observable;

/**
 * IM group changes. Observers get a NotifyType, or a NotifyCmd naming the group.
 */
public class GroupEvent extends Observable {
    private static final GroupEvent instance = new GroupEvent();

    public enum NotifyType {
        REFRESH, ADD, DEL, UPDATE
    }

    public static class NotifyCmd {
        public final NotifyType type;
        public final Object data;

        NotifyCmd(NotifyType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    private GroupEvent() {
    }

    public static GroupEvent getInstance() {
        return instance;
    }

    public void notifyAllObservers() {
        setChanged();
        notifyObservers(NotifyType.REFRESH);
    }

    public void onGroupUpdate(Object data) {
        setChanged();
        notifyObservers(new NotifyCmd(NotifyType.UPDATE, data));
    }

    /**
     * Leaves the group; on success, or when the user is no longer in it (10010), its conversation
     * is deleted and DEL is sent.
     */
    public void exitGroup(final String groupId, final TIMCallBack callBack) {
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (code == 10010) {
                    onSuccess();
                } else if (callBack != null) {
                    callBack.onError(code, desc);
                }
            }

            @Override
            public void onSuccess() {
                ConversationEvent.getInstance().deleteGroupConversation(groupId);
                setChanged();
                notifyObservers(new NotifyCmd(NotifyType.DEL, groupId));
                if (callBack != null) callBack.onSuccess();
            }
        });
    }
}

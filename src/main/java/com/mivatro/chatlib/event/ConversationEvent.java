/*
 * Eager singleton that wraps TIMManager's conversation list: it filters conversations by type,
 * counts unread messages, looks up and deletes conversations, and prunes stale group
 * conversations. At construction it subscribes to MessageEvent, and update re-broadcasts each
 * notification to its own observers, passing the message's conversation when the payload is a
 * TIMMessage. Group lookups go through getGroupConversation, which fills in an empty peer by
 * reflection before fetching again.
 */
package com.mivatro.chatlib.event;

import android.text.TextUtils;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class ConversationEvent extends Observable implements Observer{

    /**
     * Created when the class loads, so the MessageEvent subscription exists as soon as anything
     * touches ConversationEvent.
     */
    private static ConversationEvent conversationEvent = new ConversationEvent();

    private ConversationEvent() {
        //注册消息监听
        MessageEvent.getInstance().addObserver(this);
    }

    public static ConversationEvent getInstance(){
        return conversationEvent;
    }

    /***
     * 获取未读消息数
     * @return
     */
    public int getUnReadMessageNumber(){
        // Only C2C and Group conversations count; with 3 unread in a C2C chat, 2 in a group and 5
        // in a system conversation the result is 5.
        List<TIMConversation> conversationList = getAllConversationList();
        int count = 0;
        for (TIMConversation conversation: conversationList) {
            if (conversation.getType() == TIMConversationType.C2C
                    || conversation.getType() == TIMConversationType.Group) {
                count += conversation.getUnreadMessageNum();
            }
        }

        return count;
    }

    /***
     * 获取所有的会话
     * @return
     */
    public List<TIMConversation> getAllConversationList(){
        return TIMManager.getInstance().getConversionList();
    }

    /***
     * 获取所有群会话
     * @return
     */
    public List<TIMConversation> getGroupConversationList(){
        List<TIMConversation> allConversationList = TIMManager.getInstance().getConversionList();
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation conversation: allConversationList) {
            if (conversation.getType() == TIMConversationType.Group) {
                list.add(conversation);
            }
        }
        return list;
    }

    /**
     * Direct SDK lookup used by every typed getter; unlike getGroupConversation it never touches
     * the peer.
     */
    private TIMConversation getConversation(final TIMConversationType type, final String identify){
        return TIMManager.getInstance().getConversation(type, identify);
    }

    /***
     * 获取群会话
     * @param groupId
     * @return
     */
    public TIMConversation getGroupConversation(String groupId){
       TIMConversation conversation = getConversation(TIMConversationType.Group, groupId);
        // When the SDK hands back a group conversation with an empty peer, the private setPeer
        // method is invoked by reflection to set it to groupId.
        if (TextUtils.isEmpty(conversation.getPeer())) {
            Method mtd = null;
            try {
                mtd = conversation.getClass().getDeclaredMethod("setPeer",String.class);
                mtd.setAccessible(true);
                mtd.invoke(conversation, groupId);
            } catch (NoSuchMethodException e) {
                // Reflection failures are only printed; the method still re-fetches and returns a
                // conversation.
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        // Looks the conversation up again after the reflective set instead of returning the first
        // instance.
        return getConversation(TIMConversationType.Group, groupId);
    }

    /***
     * 获取会话
     * @param identify
     * @param timConversationType
     * @return
     */
    public TIMConversation getConversation(String identify, TIMConversationType timConversationType){

        // C2C and Group go through the typed helpers, so group lookups get the peer fix; any other
        // type is looked up directly.
        if (timConversationType == TIMConversationType.C2C) {
            return getUserConversation(identify);
        } else if (timConversationType == TIMConversationType.Group) {
                return getGroupConversation(identify);
        } else {
            return getConversation(timConversationType, identify);
        }
    }

    /***
     * 获取系统消息会话
     * @param systemId
     * @return
     */
    public TIMConversation getSystemConversation(String systemId){
        return getConversation(TIMConversationType.System, systemId);
    }

    /***
     * 获取用户消息会话
     * @param peer
     * @return
     */
    public TIMConversation getUserConversation(String peer){
        return getConversation(TIMConversationType.C2C, peer);
    }

    public List<TIMConversation> getSystemConversationList() {
        List<TIMConversation> allConversationList = TIMManager.getInstance().getConversionList();
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation conversation: allConversationList) {
            if (conversation.getType() == TIMConversationType.System) {
                list.add(conversation);
            }
        }
        return list;
    }

    /***
     * 是否包含会话
     * @param identify
     * @param timConversationType
     * @return
     */
    public boolean containConversation(String identify, TIMConversationType timConversationType) {
        List<TIMConversation> timConversations = getAllConversationList();
        for (TIMConversation timConversation: timConversations) {
            // Returns true on the first conversation whose peer and type both match; an empty list
            // gives false.
            if (timConversation.getPeer().equals(identify) && timConversation.getType() == timConversationType) {
                return true;
            }
        }

        return false;
    }

    /***
     * 获取所有好友会话
     * @return
     */
    public List<TIMConversation> getC2CConversationList(){
        List<TIMConversation> allConversationList = TIMManager.getInstance().getConversionList();
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation conversation: allConversationList) {
            if (conversation.getType() == TIMConversationType.C2C) {
                list.add(conversation);
            }
        }
        return list;
    }

    public void deleteConversation(TIMConversationType type, String identify){
        // Removes the conversation together with its locally stored messages.
        TIMManager.getInstance().deleteConversationAndLocalMsgs(type, identify);
    }

    public void deleteGroupConversation(String groupId){
        deleteConversation(TIMConversationType.Group, groupId);
    }

    public void deleteUserConversation(String userId){
        deleteConversation(TIMConversationType.C2C, userId);
    }

    public void deleteSystemConversation(String systemId){
        deleteConversation(TIMConversationType.System, systemId);
    }

    /***
     * List排序
     * @param list
     */
    public void sortConversation(List<? extends Comparable> list) {
        // Sorts in place by natural order, so the elements must be mutually comparable.
        Collections.sort(list);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable are ignored.
        if (observable instanceof MessageEvent) {
            // setChanged must come before either notify call or observers receive nothing.
            setChanged();
            if (data instanceof TIMMessage) {
                // Observers receive the message's conversation rather than the message itself; any
                // non-message payload is dropped and they are notified without an argument.
                notifyObservers(((TIMMessage) data).getConversation());
            } else {
                notifyObservers();
            }
        }
    }

    /***
     * 更新本地群组会话
     * @param groups
     */
    public void updateGroupConversationList(Set<String> groups) {
        // A null set changes nothing, but an empty set deletes every local group conversation.
        if (groups == null) return;
        List<TIMConversation> timConversations = getGroupConversationList();
        for (TIMConversation timConversation: timConversations) {
            // Keeps only groups named in the set; with groups {A} and local group conversations A
            // and B, B and its local messages are deleted.
            if (!groups.contains(timConversation.getIdentifer())) {
                deleteGroupConversation(timConversation.getIdentifer());
            }
        }
    }

    public void clear(){
    }


}

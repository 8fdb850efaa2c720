package com.syrarel.chat.model;

import android.app.Activity;
import android.text.TextUtils;

import com.mivatro.chatlib.business.InitBusiness;
import com.mivatro.chatlib.business.ProfileSummary;
import com.mivatro.chatlib.business.UserProfileSummary;
import com.mivatro.uilib.R;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.syrarel.chat.model.message.Message;
import com.syrarel.chat.model.message.TextMessage;
import com.syrarel.chat.view.ChatActivity;

/**
 * Conversation built over a TIMConversation. Name and avatar are looked up through the contact
 * proxy on each call.
 */
public class NomalConversation extends Conversation {
    private TIMConversation conversation;
    private Message lastMessage;
    /**
     * conversation must not be null; the constructor reads it at once.
     */
    public NomalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        this.type = conversation.getType();
        this.identify = conversation.getPeer();
    }

    public void setLastMessage(Message message){
        lastMessage = message;
    }

    @Override
    public int getAvatar() {
        switch (type){
            case C2C:
                return R.drawable.head_defult;
            case Group:
                return com.syrarel.dongcai.R.drawable.allmsg_group;
            // Other types get 0, which is no drawable.
            default: return 0;
        }
    }

    @Override
    public String getAvatarUrl() {
        // Stays empty without a contact proxy or for types other than Group and C2C.
        String avatarUrl = "";
        if (InitBusiness.contactProxy!= null){
            if(type==TIMConversationType.Group){
                ProfileSummary Profile = InitBusiness.contactProxy.getProfileSummary(identify);
                avatarUrl = Profile==null?name:Profile.getAvatarUrl();
            }else if(type==TIMConversationType.C2C){
                UserProfileSummary userProfileSummary = InitBusiness.contactProxy.getUserProfileSummary(identify);
                avatarUrl = userProfileSummary==null?name:userProfileSummary.getAvatarUrl();
            }
        }
        return avatarUrl;
    }

    @Override
    public void navToDetail(Activity activity) {
        String name =null;
        if (InitBusiness.contactProxy!= null) {
            if(type== TIMConversationType.Group){
                ProfileSummary Profile = InitBusiness.contactProxy.getProfileSummary(identify);
                // name stays null when no profile is found and is passed on as null.
                name = Profile==null?null:Profile.getName();
            }else if(type==TIMConversationType.C2C){
                UserProfileSummary userProfileSummary = InitBusiness.contactProxy.getUserProfileSummary(identify);
                name = userProfileSummary==null?null:userProfileSummary.getName();
            }
        }
        ChatActivity.navToChat(activity, identify, name, type);
    }

    @Override
    public String getLastMessageSummary() {
        String summary;
        // The draft is shown, with a draft prefix, when there is no last message or the draft is
        // newer. On equal timestamps the last message wins.
        if(conversation.hasDraft()){
            TextMessage draft = new TextMessage(conversation.getDraft());
            //获取消息和草稿中时间较晚的内容
            if(lastMessage==null||lastMessage.getMessage().timestamp()<conversation.getDraft().getTimestamp()){
                summary = InitBusiness.mContext.getString(com.syrarel.dongcai.R.string.text_chat_conversation_draft)+draft.getSummary();
            }else{
                summary = lastMessage.getSummary();
            }
        }else{
            summary = lastMessage==null?"":lastMessage.getSummary();
        }
        return summary;
    }

    /**
     * 获取会话名称
     */
    @Override
    public String getName() {
        // Overwrites the name field with the profile name and keeps the old value when no profile
        // exists. An empty result falls back to identify.
        if (InitBusiness.contactProxy!= null) {
            if(type==TIMConversationType.Group){
                ProfileSummary Profile = InitBusiness.contactProxy.getProfileSummary(identify);
                name = Profile==null?name:Profile.getName();
            }else if(type==TIMConversationType.C2C){
                UserProfileSummary userProfileSummary = InitBusiness.contactProxy.getUserProfileSummary(identify);
                name = userProfileSummary==null?name:userProfileSummary.getName();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = identify;
        }

        return name;
    }

    /**
     * 获取会话未读数
     */
    @Override
    public long getUnreadNum() {
        return conversation==null?0:conversation.getUnreadMessageNum();
    }

    /**
     * 将所有消息标记为已读
     */
    @Override
    public void readAllMessage() {
        if (conversation != null)conversation.setReadMessage();
    }

    /**
     * 获取会话最后一条消息的时间
     */
    @Override
    public long getLastMessageTime() {

        // Same rule as the summary, picking the later of draft and last message. E.g. message 100,
        // draft 120 gives 120. Gives 0 with neither.
        return conversation.hasDraft()?(lastMessage==null||lastMessage.getMessage().timestamp()<conversation.getDraft().getTimestamp()?conversation.getDraft().getTimestamp():lastMessage.getMessage().timestamp())
                :(lastMessage==null?0:lastMessage.getMessage().timestamp());
    }

    /**
     * Read from the conversation, not the type field copied at construction.
     */
    public TIMConversationType getType(){
        return conversation.getType();
    }
}

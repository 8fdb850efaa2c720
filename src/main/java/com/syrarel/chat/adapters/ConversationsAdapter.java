/*
 * Fills a list view with chat conversations taken from the caller's list, one row per item, each
 * row inflated from the caller's layout. Each row's views are found once and kept in a ViewHolder
 * tag for reuse. The row is then filled with the name, avatar, unread badge, last message summary
 * and its time. Private chats take the avatar from the contact proxy's cached profile when one
 * exists. Otherwise they fall back to Glide with a circular crop, which group chats always use.
 */
package com.syrarel.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.mivatro.chatlib.business.InitBusiness;
import com.mivatro.chatlib.business.UserProfileSummary;
import com.mivatro.chatlib.utils.TimeUtil;
import com.tencent.TIMConversationType;
import com.syrarel.chat.model.Conversation;
import com.syrarel.chat.widget.CircleImageView;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.message.utils.UserUtils;
import com.syrarel.umooc.util.GlideCircleTransform;

import java.util.List;

/**
 * 会话列表adapter
 */
public class ConversationsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is held by reference, so the caller's later changes show after the adapter is told
     * to refresh. A null list counts as empty.
     */
    private List<Conversation> mConversations;
    private int mItemLayoutResId;

    /**
     * 会话列表adapter
     * @param context
     * @param conversations 会话列表数据
     * @param itemLayoutResId 每个item的布局id
     */
    public ConversationsAdapter(Context context, List<Conversation> conversations, int itemLayoutResId){
        this.mContext = context;
        this.mConversations = conversations;
        this.mItemLayoutResId = itemLayoutResId;
    }

    @Override
    public int getCount() {
        return mConversations == null ? 0 : mConversations.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the Conversation, so callers must index the list
        // to get the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row. The new row is inflated without
        // attaching it, so the list view attaches it, and its child views are cached in a tag that
        // recycled rows reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    mItemLayoutResId, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_messagename);
            holder.unreadLabel = (TextView) convertView.findViewById(R.id.tv_unreadnum);
            holder.message = (TextView) convertView.findViewById(R.id.tv_content);
            holder.time = (TextView)convertView.findViewById(R.id.tv_time);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_icon);
            holder.msgState = convertView.findViewById(R.id.msg_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Conversation conversation = mConversations.get(position);

        //与已加入的好友聊天会话显示以好友备注昵称显示
        holder.name.setText(conversation.getName());

            // Only the C2C and Group types set the avatar. Any other type leaves the image the row
            // already showed.
            if (conversation.type== TIMConversationType.C2C){
                // For private chats, a cached profile from the contact proxy comes first. Without
                // a proxy, or without a profile for this identifier, the conversation's own URL is
                // loaded with its local avatar as the placeholder.
                if (InitBusiness.contactProxy!= null&& InitBusiness.contactProxy.getUserProfileSummary(conversation.getIdentify())!=null){
                    UserProfileSummary userProfileSummary = InitBusiness.contactProxy.getUserProfileSummary(conversation.getIdentify());
                    UserUtils.setAvatar(mContext, userProfileSummary, holder.avatar);
                }else {
                    Glide.with(mContext).load(conversation.getAvatarUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(conversation.getAvatar()).transform(new BitmapTransformation[]{new GlideCircleTransform(mContext)}).into(holder.avatar);
                }
            }else if (conversation.type== TIMConversationType.Group){

                Glide.with(mContext).load(conversation.getAvatarUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(conversation.getAvatar()).transform(new BitmapTransformation[]{new GlideCircleTransform(mContext)}).into(holder.avatar);
            }

        long unreadMsgNum = conversation.getUnreadNum();
        if(unreadMsgNum > 0){
            // Counts above 99 are capped: 150 shows "99+", 7 shows "7", and 0 or less hides the
            // badge.
            if(unreadMsgNum>99){
                holder.unreadLabel.setText("99+");
            }else{
                holder.unreadLabel.setText(unreadMsgNum+"");
            }
            holder.unreadLabel.setVisibility(View.VISIBLE);
        }else{
            holder.unreadLabel.setVisibility(View.GONE);
        }

        //会话内容
        holder.message.setText(conversation.getLastMessageSummary());
        //会话时间
        holder.time.setText(TimeUtil.getTimeStr(conversation.getLastMessageTime()));

        return convertView;
    }

    /**
     * Holds the views of one row, found once for each inflated row and stored as its tag.
     */
    class ViewHolder {
        /** 和谁聊天 */
        TextView name;
        /** 消息未读数 */
        TextView unreadLabel;
        /** 最后一条消息的内容 */
        TextView message;
        /** 最后一条消息的时间 */
        TextView time;
        /** 用户头像 */
        CircleImageView avatar;
        /** 整个list中每一行总布局 */
        RelativeLayout list_item_layout;
        /** 状态图标 */
        View msgState;
    }
}

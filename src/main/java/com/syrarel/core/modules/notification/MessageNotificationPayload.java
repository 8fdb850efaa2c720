/*
 * Wraps a TIMMessage as a notification payload: the constructor converts it through
 * MessageFactory, getContent returns the message summary, and getTitle builds the sender's name
 * plus a phrase from the sender's profile, falling back to the base title when no contact proxy or
 * profile is available.
 */
package com.syrarel.core.modules.notification;

import com.mivatro.chatlib.business.InitBusiness;
import com.mivatro.chatlib.business.UserProfileSummary;
import com.tencent.TIMMessage;
import com.syrarel.chat.model.message.CustomMessage;
import com.syrarel.chat.model.message.ImageMessage;
import com.syrarel.chat.model.message.Message;
import com.syrarel.chat.model.message.MessageFactory;
import com.syrarel.chat.model.message.TextMessage;
import com.syrarel.chat.model.message.VideoMessage;
import com.syrarel.chat.model.message.VoiceMessage;

public class MessageNotificationPayload extends BaseNotificationPayload {

    /**
     * Indexed phrases for the title; getTitle picks index 0 for text, 1 for image, 2 for voice and
     * 4 for video.
     */
    @SuppressWarnings("unused")
    protected static final String[] msg_ch = { "发来一条消息", "发来一张图片", "发来一段语音", "发来位置信息", "发来一个视频", "发来一个文件", "%1个联系人" +
            "发来%2条消息" };

    private Message                 mMessage;

    public MessageNotificationPayload(TIMMessage msg) {
        mMessage = MessageFactory.getMessage(msg);
    }

    @Override
    public String getContent() {
        return mMessage.getSummary();
    }

    @Override
    public String getTitle() {
        if (InitBusiness.contactProxy != null) {
            UserProfileSummary userProfileSummary = InitBusiness.contactProxy.getUserProfileSummary(mMessage.getSender());
            if (userProfileSummary != null) {
                // The name is followed by a space, so a text message gives the name, a space, then
                // phrase 0.
                StringBuffer sb = new StringBuffer(userProfileSummary.getName() + " ");
                if (mMessage instanceof TextMessage) {
                    sb.append(msg_ch[0]);
                } else if (mMessage instanceof VoiceMessage) {
                    sb.append(msg_ch[2]);
                } else if (mMessage instanceof ImageMessage) {
                    sb.append(msg_ch[1]);
                } else if (mMessage instanceof VideoMessage) {
                    sb.append(msg_ch[4]);
                } else if (mMessage instanceof CustomMessage) {
                    sb.append(mMessage.getSummary());
                } else {
                    sb.append(mMessage.getSummary());
                }
                return sb.toString();
            }
        }
        return super.getTitle();
    }

}

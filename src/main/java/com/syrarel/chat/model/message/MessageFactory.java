/*
 * Chooses the Message subclass for a TIMMessage from the type of its first element only. A message
 * that begins with text and also holds an image therefore becomes a TextMessage. getLastMessage
 * fetches one message of a conversation and passes it through the same mapping.
 */
package com.syrarel.chat.model.message;

import com.tencent.TIMConversation;
import com.tencent.TIMMessage;

import java.util.List;

/**
 * Wraps a TIMMessage in the Message class of its first element.
 */
public class MessageFactory {

    private MessageFactory() {
    }

    public static Message getMessage(TIMMessage message) {
        // Returns null for a missing message or one with no elements, and callers must allow for
        // that. ChatActivity shows such a row as empty text.
        if (message == null || message.getElementCount() == 0) return null;
        switch (message.getElement(0).getType()) {
            case Text:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            case Sound:
                return new VoiceMessage(message);
            case Video:
                return new VideoMessage(message);
            case GroupTips:
                return new GroupTipMessage(message);
            default:
                return new CustomMessage(message);
        }
    }

    public static Message getLastMessage(TIMConversation conversation) {
        // An empty history gives null instead of failing on get(0).
        List<TIMMessage> last = conversation.getLastMsgs(1);
        return last.isEmpty() ? null : getMessage(last.get(0));
    }
}

package com.syrarel.chat.model.message;

import com.tencent.TIMMessage;

/**
 * A chat message over a TIMMessage.
 */
public abstract class Message {
    protected TIMMessage message;

    public TIMMessage getMessage() {
        return message;
    }

    public String getSender() {
        return message.getSender() == null ? "" : message.getSender();
    }

    /** The text lists and notifications show for this message. */
    public abstract String getSummary();
}

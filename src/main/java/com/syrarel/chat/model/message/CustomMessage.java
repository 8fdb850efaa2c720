/*
 * A Message with a fixed summary label. MessageFactory uses it for any first-element type it does
 * not list.
 */
package com.syrarel.chat.model.message;

import com.tencent.TIMMessage;

public class CustomMessage extends Message {

    public CustomMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "[自定义消息]";
    }
}

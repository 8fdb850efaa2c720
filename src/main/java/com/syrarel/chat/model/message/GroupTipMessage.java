/*
 * Message wrapping a group tip. Its summary is a fixed label rather than the tip's content.
 */
package com.syrarel.chat.model.message;

import com.tencent.TIMMessage;

public class GroupTipMessage extends Message {

    public GroupTipMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "[群提示]";
    }
}

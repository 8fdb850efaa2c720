/*
 * Message wrapping a sound element. Its summary is a fixed label rather than anything taken from
 * the audio.
 */
package com.syrarel.chat.model.message;

import com.tencent.TIMMessage;

public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "[语音]";
    }
}

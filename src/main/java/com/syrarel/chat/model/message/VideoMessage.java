/*
 * Message wrapping a video. Its summary is a fixed label rather than anything taken from the
 * video.
 */
package com.syrarel.chat.model.message;

import com.tencent.TIMMessage;

public class VideoMessage extends Message {

    public VideoMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "[视频]";
    }
}

/*
 * Message wrapping an image. Its summary is a fixed label rather than anything taken from the
 * image.
 */
package com.syrarel.chat.model.message;

import com.tencent.TIMMessage;

public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }
}

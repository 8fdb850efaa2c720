/*
 * Declares what a chat screen must provide: showing one or many messages, hearing whether a send
 * worked, starting each kind of send, giving feedback while a voice clip records or is cancelled,
 * clearing messages and showing a saved draft.
 */
package com.mivatro.chatlib.interfaces;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;

import java.util.List;

/**
 * 聊天
 */

public interface ChatView extends MvpView {
    void showMessage(TIMMessage message);

    void showMessage(List<TIMMessage> messages);

    void onSendMessageSuccess(TIMMessage message);

    /**
     * On failure the view gets the error code, its text and the message that failed to send.
     */
    void onSendMessageFail(int errCode, String errInfo, TIMMessage message);

    void sendText();

    void sendPhoto();

    void sendImage();

    void sendVideo(String videoPath);

    void sendFile();

    /**
     * 开始录音
     */
    void startSendVoice();

    /**
     * 结束录音
     */
    void endSendVoice();

    /**
     * 取消发送录音
     */
    void cancelSendVoice();

    void hideCancelSendVoice();

    void showCancelSendVoice();

    void sending();

    void clearAllMessage();

    void showDraft(TIMMessageDraft draft);
}

package com.mivatro.chatlib.event;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * Relays new IM messages to its observers: the data is the TIMMessage, or null for "redraw all".
 */
public class MessageEvent extends Observable implements TIMMessageListener {
    private static final MessageEvent instance = new MessageEvent();

    private MessageEvent() {
    }

    public static MessageEvent getInstance() {
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage msg : list) {
            onNewMessage(msg);
        }
        return false;
    }

    public void onNewMessage(TIMMessage message) {
        setChanged();
        notifyObservers(message);
    }

    public void notifyUpdate() {
        onNewMessage(null);
    }

    /**
     * Messages live in the IM store, so there is nothing held here to drop; observers stay.
     */
    public void clear() {
    }
}

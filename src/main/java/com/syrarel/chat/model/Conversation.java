/*
 * Base for one entry of the conversation list. Subclasses supply the name, avatar, unread count
 * and last message time, and the natural order sorts by that time, newest first.
 */
package com.syrarel.chat.model;

import android.app.Activity;

import com.tencent.TIMConversationType;

/**
 * A row of the conversation list. Sorting puts the latest conversation first.
 */
public abstract class Conversation implements Comparable<Conversation> {
    protected String identify;
    protected String name;
    public TIMConversationType type;

    public String getIdentify() {
        return identify;
    }

    public abstract int getAvatar();

    public abstract String getAvatarUrl();

    public abstract void navToDetail(Activity activity);

    public abstract String getLastMessageSummary();

    public abstract String getName();

    public abstract long getUnreadNum();

    public abstract void readAllMessage();

    public abstract long getLastMessageTime();

    @Override
    public int compareTo(Conversation another) {
        // The sign is returned rather than the long difference cast to int, which could lose high
        // bits. For example, this=100 and another=200 give diff 100 and return 1, which puts the
        // newer one first.
        long diff = another.getLastMessageTime() - getLastMessageTime();
        return diff > 0 ? 1 : diff < 0 ? -1 : 0;
    }
}

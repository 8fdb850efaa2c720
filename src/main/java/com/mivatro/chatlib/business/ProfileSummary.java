package com.mivatro.chatlib.business;

/**
 * What a chat peer or group shows: its IM id, name and avatar.
 */
public interface ProfileSummary {
    String getIdentify();

    String getName();

    String getAvatarUrl();
}

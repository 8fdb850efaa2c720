/*
 * Adds a numeric role and an IM gender to the shared id, name and avatar.
 */
package com.mivatro.chatlib.business;

import com.tencent.TIMFriendGenderType;

/**
 * A person's profile.
 */
public interface UserProfileSummary extends ProfileSummary {
    int getRole();

    TIMFriendGenderType getUserSex();
}

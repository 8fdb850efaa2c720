/*
 * Profile lookups come both with and without an IM id argument, plus the signed-in user's own
 * profile and the member list of a group by id.
 */
package com.mivatro.chatlib.business;

import java.util.List;

/**
 * Contact lookups the chat screens make through InitBusiness.contactProxy.
 */
public interface ProfileInterface {
    UserProfileSummary getUserProfileSummary();

    UserProfileSummary getUserProfileSummary(String identify);

    ProfileSummary getProfileSummary();

    ProfileSummary getProfileSummary(String identify);

    UserProfileSummary getSelfProfileSummary();

    List<? extends UserProfileSummary> getGroupMembers(String groupId);
}

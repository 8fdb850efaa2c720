/*
 * Holds a two-speaker role-play section item created with the value 21. parseJson reads a JSON
 * object into a cover, a full video, speaker names and head images, and a merged list of dialog
 * lines. The lines of both roles are keyed by an interleaved slot in a map and then read back in
 * slot order, so the dialog list alternates speakers where both have lines. getResources then
 * lists every URL these fields hold.
 */
package com.syrarel.umooc.courseparse;

import android.support.annotation.NonNull;

import com.syrarel.umooc.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonLEIRolePlayItem extends LessonSectionItem {
    private String mCover;
    private String mVideo;
    private ArrayList<String> mSpeakerNames;
    private ArrayList<String> mSpeakerImages;
    private ArrayList<LessonLEIRolePlayDialog> mSpeakerDialogs;
    /**
     * Starts at -1 and changes only through setSpeaker. parseJson sets neither this field nor
     * mSelection, which defaults to 0.
     */
    private int mSpeaker = -1;
    private int mSelection;

    public LessonLEIRolePlayItem() {
        super(21);
    }

    public String getVideo() {
        return mVideo;
    }

    public void setVideo(String video) {
        mVideo = video != null && video.indexOf(" ") != -1 ? video.replace(" ", "%20") : video;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover != null && cover.indexOf(" ") != -1 ? cover.replace(" ", "%20") : cover;
    }

    public ArrayList<String> getSpeakerNames() {
        return mSpeakerNames;
    }

    public void setSpeakerNames(ArrayList<String> speakerNames) {
        mSpeakerNames = speakerNames;
    }

    public ArrayList<String> getSpeakerImages() {
        return mSpeakerImages;
    }

    public void setSpeakerImages(ArrayList<String> speakerImages) {
        mSpeakerImages = speakerImages;
    }

    public ArrayList<LessonLEIRolePlayDialog> getSpeakerDialogs() {
        return mSpeakerDialogs;
    }

    public void setSpeakerDialogs(ArrayList<LessonLEIRolePlayDialog> speakerDialogs) {
        mSpeakerDialogs = speakerDialogs;
    }

    public void setSpeaker(int speaker) {
        mSpeaker = speaker;
    }

    public int getSpeaker() {
        return mSpeaker;
    }

    public int getSelection() {
        return mSelection;
    }

    public void setSelection(int selection) {
        mSelection = selection;
    }

    public static LessonSectionItem parseJson(@NonNull String json) {
        LessonLEIRolePlayItem _item = new LessonLEIRolePlayItem();
        try {
            // A malformed string throws JSONException here, which is caught below. The item is
            // still returned.
            JSONObject jsonObject = new JSONObject(json);
            String cover = JsonUtil.getString(jsonObject, "coverUrl");
            // Keys are read exactly as written, so they must match the incoming JSON character for
            // character.
            String video = JsonUtil.getString(jsonObject, "fullVidelUrl");
            _item.setCover(cover);
            _item.setVideo(video);
            JSONArray roles;
            ArrayList<String> speakerNames = new ArrayList<>();
            ArrayList<String> speakerImages = new ArrayList<>();
            HashMap<Integer, LessonLEIRolePlayDialog> map = new HashMap<>();
            // Without a roles key, no names, images or dialogs are read. The three lists are then
            // stored empty, not null.
            if (jsonObject.has("roles")) {
                roles = jsonObject.getJSONArray("roles");
            } else {
                roles = null;
            }

            if (roles != null) {
                // Reads exactly indices 0 and 1. Extra roles are ignored. A roles array with fewer
                // than two entries makes getJSONObject throw JSONException, which ends the parse
                // early.
                for (int r = 0; r < 2; r++) {
                    JSONObject role = roles.getJSONObject(r);
                    String roleName = JsonUtil.getString(role, "roleName");
                    String headUrl = JsonUtil.getString(role, "headUrl");
                    int roleOrder = JsonUtil.getInt(role, "roleOrder");
                    if (headUrl != null && headUrl.indexOf(" ") != -1) {
                        headUrl = headUrl.replace(" ", "%20");
                    }
                    // Names and images follow the array order of the roles. Each dialog's speaker
                    // index comes from roleOrder, so the two agree only when role i has roleOrder
                    // i + 1.
                    speakerNames.add(roleName);
                    speakerImages.add(headUrl);
                    JSONArray roleResources;

                    if (role.has("roleResources")) {
                        roleResources = role.getJSONArray("roleResources");
                    } else {
                        roleResources = null;
                    }
                    for (int s = 0; roleResources != null && s < roleResources.length(); s++) {
                        JSONObject resource = roleResources.getJSONObject(s);
                        Integer maxTime = JsonUtil.getInt(resource, "maxTime");
                        String resourceUrl = JsonUtil.getString(resource, "resourceUrl");
                        String fulltitle = JsonUtil.getString(resource, "fulltitle");
                        String parttitle = JsonUtil.getString(resource, "parttitle");
                        LessonLEIRolePlayDialog dialog = new LessonLEIRolePlayDialog();
                        ArrayList<String> helpers = new ArrayList<>();
                        helpers.add(fulltitle);
                        helpers.add(parttitle);
                        // the two speakers' lines alternate: speaker 1 on even slots, speaker 2 on odd ones
                        if (roleOrder == 1) {
                            dialog.setResourceOrder(s * 2);
                        } else {
                            // Any roleOrder other than 1 takes odd slots. If both roles report the
                            // same order, they share slots, and the later role's lines overwrite
                            // the earlier ones in the map.
                            dialog.setResourceOrder(s * 2 + 1);
                        }
                        dialog.setHelpscripts(helpers);
                        // The URL is encoded here before it is passed to setVideo.
                        if (resourceUrl != null && resourceUrl.indexOf(" ") != -1) {
                            resourceUrl = resourceUrl.replace(" ", "%20");
                        }
                        dialog.setVideo(resourceUrl);
                        dialog.setSpeaker(roleOrder - 1);
                        dialog.setDuration(maxTime);
                        // Keying by slot lets the loop below rebuild the conversation order
                        // whatever order the roles were read in.
                        map.put(dialog.getResourceOrder(), dialog);
                    }
                }
            }
            ArrayList<LessonLEIRolePlayDialog> dialogs = new ArrayList<LessonLEIRolePlayDialog>();
            // Reads the filled slots in ascending order, skipping empty ones. With three lines per
            // role the slots are 0, 2, 4 and 1, 3, 5, so the list alternates speakers.
            for (int m = 0, found = 0; found < map.size(); m++) {
                LessonLEIRolePlayDialog dialog = map.get(m);
                if (dialog != null) {
                    dialogs.add(dialog);
                    found++;
                }
            }
            _item.setSpeakerDialogs(dialogs);
            _item.setSpeakerNames(speakerNames);
            _item.setSpeakerImages(speakerImages);
        } catch (JSONException e) {
            // The stack trace is printed and the item is returned anyway. Cover and video may
            // already be set, while names, images and dialogs stay null, because they are stored
            // only after the whole parse succeeds.
            e.printStackTrace();
        }

        return _item;
    }

    @Override
    public ArrayList<String> getResources() {
        // Cover and video come first, even when null. The speaker head images follow in role array
        // order, then each dialog's video in slot order.
        ArrayList<String> resources = new ArrayList<>();
        resources.add(getCover());
        resources.add(getVideo());
        if (mSpeakerImages != null) {
            for (String image : mSpeakerImages) {
                resources.add(image);
            }
        }
        if (mSpeakerDialogs != null) {
            for (LessonLEIRolePlayDialog lessonLEIRolePlayDialog : mSpeakerDialogs) {
                resources.add(lessonLEIRolePlayDialog.getVideo());
            }
        }
        return resources;
    }
}

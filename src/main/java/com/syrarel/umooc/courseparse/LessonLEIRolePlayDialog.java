/*
 * Serializable record of one role-play line, built by LessonLEIRolePlayItem.parseJson. It stores
 * which speaker says the line, its video, duration, help scripts, transcript and record value, and
 * its slot in the interleaved dialog order.
 */
package com.syrarel.umooc.courseparse;

import java.io.Serializable;
import java.util.ArrayList;

public class LessonLEIRolePlayDialog implements Serializable, Cloneable {
    /**
     * Zero-based speaker index. parseJson stores the role's roleOrder minus one.
     */
    private int mSpeaker;
    private int mDuration;
    /**
     * Position in the merged conversation. parseJson assigns even slots to roleOrder 1 and odd
     * slots to any other order.
     */
    private int resourceOrder;
    private String mVideo;
    private ArrayList<String> mHelpscripts;
    private String mTranscript;
    private String mRecord;

    public int getSpeaker() {
        return mSpeaker;
    }

    public void setSpeaker(int speaker) {
        mSpeaker = speaker;
    }

    public int getResourceOrder() {
        return resourceOrder;
    }

    public void setResourceOrder(int resourceOrder) {
        this.resourceOrder = resourceOrder;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public String getVideo() {
        return mVideo;
    }

    public void setVideo(String video) {
        // Replaces spaces with %20. parseJson encodes the URL before it calls this method, so the
        // replace then has nothing left to change.
        mVideo = video != null && video.indexOf(" ") != -1 ? video.replace(" ", "%20") : video;
    }

    public ArrayList<String> getHelpscripts() {
        return mHelpscripts;
    }

    public void setHelpscripts(ArrayList<String> helpscripts) {
        mHelpscripts = helpscripts;
    }

    public String getTranscript() {
        return mTranscript;
    }

    public void setTranscript(String transcript) {
        mTranscript = transcript;
    }

    public String getRecord() {
        return mRecord;
    }

    public void setRecord(String record) {
        mRecord = record;
    }
}

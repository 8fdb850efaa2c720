/*
 * Holds a video section item created with the value 19. It stores cover, video, direction and
 * transcript strings, and reports the cover and the video as its resources.
 */
package com.syrarel.umooc.courseparse;

import java.util.ArrayList;

public class LessonLEIVideoItem extends LessonSectionItem {
    private String mCover;
    private String mVideo;
    private String mDirection;
    private String mTranscript;

    public LessonLEIVideoItem() {


        super(19);


    }

    public String getDirection() {
        return mDirection;


    }

    public void setDirection(String direction) {
        mDirection = direction;


    }

    public String getVideo() {
        return mVideo;


    }

    public void setVideo(String video) {
        // Spaces become %20 and every other character is kept. A null value is stored as null, and
        // the cover setter below does the same.
        mVideo = video != null && video.indexOf(" ") != -1 ? video.replace(" ", "%20") : video;
    }

    public String getCover() {
        return mCover;


    }

    public void setCover(String cover) {
        mCover = cover != null && cover.indexOf(" ") != -1 ? cover.replace(" ", "%20") : cover;
    }

    public String getTranscript() {
        return mTranscript;


    }

    public void setTranscript(String transcript) {
        mTranscript = transcript;


    }

    @Override
    public ArrayList<String> getResources() {
        ArrayList<String> resources = new ArrayList<>();
        // Always returns two entries, cover before video. Either one is null if it was never set.
        resources.add(mCover);
        resources.add(mVideo);
        return resources;
    }
}

/*
 * Holds a PPT section item created with the value 9, with a video string, an image string and a
 * next flag. Unlike the video and image items, its setters store values as given, with no space
 * encoding.
 */
package com.syrarel.umooc.courseparse;

public class LessonPPTItem extends LessonSectionItem {
    private boolean mNext;
    private String mVideo;
    private String mImage;

    public LessonPPTItem() {


        super(9);


    }

    public String getVideo() {
        return mVideo;


    }

    public void setVideo(String video) {
        mVideo = video;


    }

    public String getImage() {
        return mImage;


    }

    public void setImage(String image) {
        mImage = image;


    }

    public boolean isNext() {
        return mNext;


    }

    public void setNext(boolean next) {
        mNext = next;


    }
}

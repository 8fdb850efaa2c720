/*
 * Holds the audio texts of a section item created with the value 22. parseJson builds the item
 * from a JSON array through GsonUtil, and getResources lists one audio value for each entry. A
 * caller normally parses first and then asks for resources.
 */
package com.syrarel.umooc.courseparse;

import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.syrarel.umooc.util.GsonUtil;

import java.util.ArrayList;

public class LessonLEIAudioTextItem extends LessonSectionItem {
    private ArrayList<LessonLEIAudioText> mAudioTexts;

    public LessonLEIAudioTextItem() {
        super(22);
    }

    public ArrayList<LessonLEIAudioText> getAudioTexts() {
        return mAudioTexts;
    }

    public void setAudioTexts(ArrayList<LessonLEIAudioText> audioTexts) {
        mAudioTexts = audioTexts;
    }

    public static LessonSectionItem parseJson(@Nullable String json) {
        LessonLEIAudioTextItem lessonLEIAudioTextItem = new LessonLEIAudioTextItem();
        // If jsonToBean throws for any reason, the exception is swallowed. The item is still
        // returned, but its list stays null and getResources then yields an empty list.
        try {
            ArrayList<LessonLEIAudioText> lessonLEIAudioTexts = GsonUtil.jsonToBean(json, new TypeToken<ArrayList<LessonLEIAudioText>>() {
            }.getType());
            lessonLEIAudioTextItem.setAudioTexts(lessonLEIAudioTexts);
        } catch (Exception je) {
        }
        return lessonLEIAudioTextItem;
    }

    @Override
    public ArrayList<String> getResources() {
        ArrayList<String> resources = new ArrayList<>();
        // A null list gives an empty result. Otherwise each entry adds exactly one audio value,
        // unchecked and in list order.
        if (mAudioTexts != null) {
            for (LessonLEIAudioText lessonLEIAudioText : mAudioTexts) {
                resources.add(lessonLEIAudioText.getAudio());
            }
        }
        return resources;
    }
}

/*
 * Holds a list of audio responses for a section item created with the value 17, and reports the
 * media that each response names so a caller can gather them for fetching.
 */
package com.syrarel.umooc.courseparse;

import java.util.ArrayList;

public class LessonLEIAudioResponseItem extends LessonSectionItem {
    private ArrayList<LessonLEIAudioResponse> mResponses;

    public LessonLEIAudioResponseItem() {
        super(17);


    }

    public ArrayList<LessonLEIAudioResponse> getResponses() {
        return mResponses;


    }

    public void setResponses(ArrayList<LessonLEIAudioResponse> responses) {
        mResponses = responses;


    }

    @Override
    public ArrayList<String> getResources() {
        ArrayList<String> resources = new ArrayList<>();
        if (mResponses != null) {
            // Each response adds two entries, its audio and then its model, in list order. Neither
            // value is checked, so a null or empty value is added as it is. A null list gives an
            // empty result.
            for (LessonLEIAudioResponse lessonLEIAudioResponse : mResponses) {
                resources.add(lessonLEIAudioResponse.getAudio());
                resources.add(lessonLEIAudioResponse.getModel());
            }
        }
        return resources;

    }

}

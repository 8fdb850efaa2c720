/*
 * Serializable data holder for one practice question. It stores the question text, the options,
 * image and audio lists, a single audio and a single image, an int type, and correct answers and
 * selections in both an Integer and a String form. It has no logic. LessonLEIPracticeItem reads
 * its media getters when it collects resources.
 */
package com.syrarel.umooc.courseparse;

import java.io.Serializable;
import java.util.ArrayList;

public class LessonLEIPracticeQuestion implements Serializable, Cloneable {

    private String mQuestion;
    private ArrayList<String> mOptions;
    private ArrayList<String> mImages;
    private ArrayList<String> mAudios;

    /**
     * Answers and selections in Integer form. Both start null until a setter fills them.
     */
    private ArrayList<Integer> mAnswers;


    private ArrayList<Integer> mSelections;

    /**
     * String-valued counterparts of the selections and answers. They are stored separately from
     * the Integer lists, and nothing here keeps the two forms in step.
     */
    private ArrayList<String> mNewSelections;
    private ArrayList<String> mNewAnswers;

    private int mType;

    /**
     * Both start as empty strings rather than null. So a question with no media still adds two
     * empty entries to LessonLEIPracticeItem.getResources.
     */
    private String mAudio = "";
    private String mImage = "";

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String question) {
        mQuestion = question;
    }

    public ArrayList<String> getOptions() {
        return mOptions;
    }

    public void setOptions(ArrayList<String> options) {
        mOptions = options;
    }

    public ArrayList<String> getImages() {
        return mImages;
    }

    public void setImages(ArrayList<String> images) {
        mImages = images;
    }

    public ArrayList<String> getAudios() {
        return mAudios;
    }

    public void setAudios(ArrayList<String> audios) {
        mAudios = audios;
    }

    public ArrayList<Integer> getAnswers() {
        return mAnswers;
    }

    public void setAnswers(ArrayList<Integer> answers) {
        mAnswers = answers;
    }

    public ArrayList<Integer> getSelections() {
        return mSelections;
    }

    public void setSelections(ArrayList<Integer> selections) {
        mSelections = selections;
    }

    public ArrayList<String> getNewAnswers() {
        return mNewAnswers;
    }

    public void setNewAnswers(ArrayList<String> answers) {
        mNewAnswers = answers;
    }

    public ArrayList<String> getNewSelections() {
        return mNewSelections;
    }

    public void setNewSelections(ArrayList<String> selections) {
        mNewSelections = selections;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * These accessors keep the m prefix in their names, and getmAudio and getmImage are the names
     * LessonLEIPracticeItem calls.
     */
    public void setmAudio(String mAudio) {
        this.mAudio = mAudio;
    }

    public void setmImage(String mImage) {
        this.mImage = mImage;
    }

    public String getmAudio() {
        return mAudio;
    }

    public String getmImage() {
        return mImage;
    }
}

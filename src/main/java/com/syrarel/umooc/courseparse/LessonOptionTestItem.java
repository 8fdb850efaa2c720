/*
 * Holds a choice test item created with the value 10. It stores the question text, option strings,
 * Integer answers and selections, a feedback string, and submitted and passed flags. Nothing here
 * compares selections with answers or sets the flags; callers set everything through the setters.
 */
package com.syrarel.umooc.courseparse;

import java.util.ArrayList;

public class LessonOptionTestItem extends LessonSectionItem {
    private String mQuestion;
    //选项
    private ArrayList<String> mOptions;
    private ArrayList<Integer> mAnswers; //正确的答案
    String mFeedback;
    /**
     * Starts null, like the answer list, until a setter fills it.
     */
    private ArrayList<Integer> mSelections;
    /**
     * Both flags default to false and are set independently. Nothing here ties passed to
     * submitted.
     */
    private boolean mSubmited;
    private boolean mPassed;

    public LessonOptionTestItem() {


        super(10);


    }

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

    public ArrayList<Integer> getAnswers() {
        return mAnswers;


    }

    public void setAnswers(ArrayList<Integer> answers) {
        mAnswers = answers;


    }

    public String getFeedback() {
        return mFeedback;


    }

    public void setFeedback(String feedback) {
        mFeedback = feedback;


    }

    public ArrayList<Integer> getSelections() {
        return mSelections;


    }

    public void setSelections(ArrayList<Integer> selections) {
        mSelections = selections;


    }

    public boolean isSubmited() {
        return mSubmited;


    }

    public void setSubmited(boolean submited) {
        mSubmited = submited;


    }

    public boolean isPassed() {
        return mPassed;


    }

    public void setPassed(boolean passed) {
        mPassed = passed;


    }
}

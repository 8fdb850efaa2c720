/*
 * Holds a practice section item, created with the value 20, that carries two separate question
 * sets: LessonLEIPracticeQuestion objects and Question objects. It also has an optional
 * bigQuestion and an int minutimes. When bigQuestion is set, its child questions take the place of
 * the stored task list in getTskQuestions, and getResources follows that same rule. getResources
 * walks the practice questions first and then the task questions with their children, gathering
 * images, audio and links into one flat list.
 */
package com.syrarel.umooc.courseparse;

import com.syrarel.umooc.model.Question;
import com.syrarel.umooc.util.StringUtil;

import java.util.ArrayList;

public class LessonLEIPracticeItem extends LessonSectionItem {
    private ArrayList<LessonLEIPracticeQuestion> mQuestions;
    private ArrayList<Question> tskQuestions;
    private int minutimes;
    private Question bigQuestion;
    static final long serialVersionUID = 2233138798327244208l;

    public LessonLEIPracticeItem() {
        super(20);
    }

    public ArrayList<LessonLEIPracticeQuestion> getQuestions() {
        return mQuestions;
    }

    public void setQuestions(ArrayList<LessonLEIPracticeQuestion> questions) {
        mQuestions = questions;
    }

    public ArrayList<Question> getTskQuestions() {
        // When bigQuestion is set, its child list is returned and the stored tskQuestions are
        // ignored. The cast means getChildQuestions must return an ArrayList. Otherwise the stored
        // list is returned, which may be null.
        if (bigQuestion != null) {
            return (ArrayList<Question>) bigQuestion.getChildQuestions();
        } else {
            return tskQuestions;
        }
    }

    public void setTskQuestions(ArrayList<Question> tskQuestions) {
        this.tskQuestions = tskQuestions;
    }

    public int getMinutimes() {
        return minutimes;
    }

    public void setMinutimes(int minutimes) {
        this.minutimes = minutimes;
    }

    public Question getBigQuestion() {
        return bigQuestion;
    }

    public void setBigQuestion(Question bigQuestion) {
        this.bigQuestion = bigQuestion;
    }

    @Override
    public ArrayList<String> getResources() {
        ArrayList<String> resources = new ArrayList<>();
        // The bigQuestion link is added first, and only when StringUtil.valid accepts it.
        if (null != bigQuestion && StringUtil.valid(bigQuestion.getLink())) {
            resources.add(bigQuestion.getLink());
        }
        if (mQuestions != null) {
            for (LessonLEIPracticeQuestion question : mQuestions) {
                // The single audio and image values are added unchecked. LessonLEIPracticeQuestion
                // defaults both to empty strings, so empty entries can reach the list.
                resources.add(question.getmAudio());
                resources.add(question.getmImage());
                // Null and empty lists are both skipped. The images and then the audios inside
                // them are added without any check.
                if (question.getImages() != null && question.getImages().size() > 0) {
                    for (String image : question.getImages()) {
                        resources.add(image);
                    }
                }
                if (question.getAudios() != null && question.getAudios().size() > 0) {
                    for (String audio : question.getAudios()) {
                        resources.add(audio);
                    }
                }
            }
        }
        // Reads getTskQuestions(), so when bigQuestion is set its children are listed here
        // in place of tskQuestions.
        ArrayList<Question> taskQuestions = getTskQuestions();
        // Entries are added in this order for each task question: its image, its audio, then each
        // child's audio, image, link and option links, then the question's own link and option
        // links. Links and option links pass through StringUtil.valid, while images and audio do
        // not.
        if (null != taskQuestions) {
            for (Question question : taskQuestions) {
                resources.add(question.getmImage());
                resources.add(question.getmAudio());
                if (question.getChildQuestions() != null) {
                    for (Question tytQuestion : question.getChildQuestions()) {
                        resources.add(tytQuestion.getmAudio());
                        resources.add(tytQuestion.getmImage());
                        if (StringUtil.valid(tytQuestion.getLink())) {
                            resources.add(tytQuestion.getLink());
                        }
                        if (tytQuestion.getOptionLinks() != null && tytQuestion.getOptionLinks().size() > 0) {
                            for (String tytQuestionOpt : tytQuestion.getOptionLinks()) {
                                if (StringUtil.valid(tytQuestionOpt)) {
                                    resources.add(tytQuestionOpt);
                                }
                            }
                        }
                    }
                }
                if (StringUtil.valid(question.getLink())) {
                    resources.add(question.getLink());
                }
                if (question.getOptionLinks() != null && question.getOptionLinks().size() > 0) {
                    for (String tytQuestionOpt : question.getOptionLinks()) {
                        if (StringUtil.valid(tytQuestionOpt)) {
                            resources.add(tytQuestionOpt);
                        }
                    }
                }
            }
        }
        return resources;
    }
}

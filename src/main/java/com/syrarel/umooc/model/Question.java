/*
 * Carries one test question together with a user's answer and result. It is Serializable, so whole
 * questions, including their items and child questions, can be passed or stored as objects. Most
 * members are plain getters and setters. A few getters substitute defaults instead of returning
 * null or zero, and setLink rewrites spaces in a material link before storing it.
 */
package com.syrarel.umooc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Question implements Serializable, Cloneable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
     * changes. Changing the number makes those instances fail to deserialize with
     * InvalidClassException.
     */
    static final long serialVersionUID = 5570039255151640370L;

    /**
     * Numeric codes for the type field. They are not contiguous: codes 17 to 19, 21 and 22 have no
     * constant, and both 3 and 20 are labelled as fill-in questions.
     */
    public interface Type {
        int QUESTION_SINGLE_SELECT_TYPE = 1;   // 单选
        int QUESTION_MANY_SELECT_TYPE = 2;     // 多选
        int QUESTION_FILL_TYPE = 3;            // 填空
        int QUESTION_JUDGE_TYPE = 4;           // 判断
        int QUESTION_ANSWER_TYPE = 5;          // 问答
        int QUESTION_MATCH_TYPE = 6;           // 匹配
        int QUESTION_ANSWER_READING = 7;      // 简答
        int QUESTION_ANSWER_LISTENING = 8;    // 简答
        int QUESTION_ANSWER_WRITING = 9;      // 简答
        int QUESTION_TRANSLATE = 10;          // 翻译
        int QUESTION_CLOZE = 11;              // 完形填空
        int QUESTION_SORT_TYPE = 12;          // 排序
        int QUESTION_DECLARE_TYPE = 13;       // 情景表演
        int QUESTION_GRAMMER_TYPE = 14;       // 语法判断
        int QUESTION_WORDS_TYPE = 15;         // 单词分类
        int QUESTION_GOSSIP_TYPE = 16;        // 绕口令
        int QUESTION_FILL_TYPE1 = 20;         // 填空
        int QUESTION_PULL_SELECT_TYPE = 23;   // 拉动选择
    }

    private int id;
    private int questionID;
    private int scope;
    private int tagType;
    /**
     * setType stores any int without checking it against the Type constants.
     */
    private int type;
    private int hardLevel;
    private String title;
    private String content;
    private String rightAnswer;
    private List<QuestionItem> items;
    private String answerXq;
    private String answerJiex;
    private boolean isStore;
    private String myAnswer;
    private String desc;
    private float score;
    /**
     * Sub-questions of this question. The field stays null until getChildQuestions first creates
     * an empty list.
     */
    private List<Question> childQuestions;
    private Date submitDate;
    private int totalTime;
    private boolean answerResult; // 答题结果
    //用于听力题扩展
    private String mAudio;
    private String mImage;
    //试题素材链接
    private String link;
    //试题选项素材链接
    private ArrayList<String> optionLinks;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuestionID() {
        return questionID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHardLevel() {
        return hardLevel;
    }

    public void setHardLevel(int hardLevel) {
        this.hardLevel = hardLevel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        // A null content is returned as an empty string, so callers can use the result without a
        // null check; getRightAnswer follows the same rule.
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRightAnswer() {
        return rightAnswer == null ? "" : rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getAnswerXq() {
        return answerXq;
    }

    public void setAnswerXq(String answerXq) {
        this.answerXq = answerXq;
    }

    public String getAnswerJiex() {
        return answerJiex;
    }

    public void setAnswerJiex(String answerJiex) {
        this.answerJiex = answerJiex;
    }

    public List<QuestionItem> getItems() {
        return items;
    }

    public void setItems(List<QuestionItem> items) {
        this.items = items;
    }

    public boolean isStore() {
        return isStore;
    }

    public void setStore(boolean store) {
        isStore = store;
    }

    public List<Question> getChildQuestions() {
        // The empty list is created once and stored, so items a caller adds to the returned list
        // become part of this question.
        if (childQuestions == null) {
            childQuestions = new ArrayList<>();
        }
        return childQuestions;
    }

    public void setChildQuestions(List<Question> childQuestions) {
        this.childQuestions = childQuestions;
    }

    public Date getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(Date submitDate) {
        this.submitDate = submitDate;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public boolean isAnswerResult() {
        return answerResult;
    }

    public void setAnswerResult(boolean answerResult) {
        this.answerResult = answerResult;
    }

    public float getScore() {
        // A stored score of 0, which includes an unset field, reads as 1. For example, setScore(0)
        // followed by getScore() gives 1.0. Any nonzero value, negative included, is returned
        // unchanged.
        return score == 0 ? 1 : score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getmAudio() {
        return mAudio;
    }

    public String getmImage() {
        return mImage;
    }

    public void setmImage(String mImage) {
        this.mImage = mImage;
    }

    public void setmAudio(String mAudio) {
        this.mAudio = mAudio;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        // Every space becomes %20 before the link is stored, so "media/a b.mp3" is kept as
        // "media/a%20b.mp3". Null links and links without spaces are stored as given, and other
        // characters are left alone.
        if (link != null && link.indexOf(" ") != -1) {
            this.link = link.replace(" ", "%20");
        } else {
            this.link = link;
        }
    }

    /**
     * Returns the stored list itself, which is null when it was never set.
     */
    public ArrayList<String> getOptionLinks() {
        return optionLinks;
    }

    public void setOptionLinks(ArrayList<String> optionLinks) {
        this.optionLinks = optionLinks;
    }
}

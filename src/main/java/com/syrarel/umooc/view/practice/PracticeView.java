/*
 * Base layout for a single practice question. Callers set its type and option data and then call
 * initView, and subclasses read getType and getQuestionData to build and drive their widgets. The
 * answer comes in as a string through setMyAnswer and goes out through getMyAnswer as the
 * subclass's type T.
 */
package com.syrarel.umooc.view.practice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

public abstract class PracticeView<T> extends LinearLayout {

  /**
   * Question type codes that getType() is compared against. The select view treats 1 and 4 as
   * single-pick and every other code as multi-pick.
   */
  public static final int QUESTION_SINGLE_SELECT_TYPE = 1;// 单选
  public static final int QUESTION_MANY_SELECT_TYPE = 2;// 多选
  public static final int QUESTION_FILL_TYPE = 3;// 填空
  public static final int QUESTION_JUDGE_TYPE = 4;// 判断
  public static final int QUESTION_ANSWER_TYPE = 5;// 问答题
  public static final int QUESTION_MATCH_TYPE = 6;// 连线题
  public static final int QUESTION_ANSWER_READING = 7;
  public static final int QUESTION_ANSWER_LISTENING = 8;
  public static final int QUESTION_ANSWER_WRITING = 9;
  public static final int QUESTION_TRANSLATE = 10;
  public static final int QUESTION_CLOZE = 11;
  public static final int QUESTION_SORT_TYPE = 12;// 排序题
  public static final int QUESTION_DECLARE_TYPE = 13;
  public static final int QUESTION_GRAMMER_TYPE = 14;
  public static final int QUESTION_WORDS_TYPE = 15;// 背词题
  public static final int QUESTION_GOSSIP_TYPE = 16;
  private String rightAnswer;
  private String myAnswer;
  private int type;
  private List<PracticeBean> questionData;
  public String getRightAnswer() {
    return rightAnswer;
  }

  public void setRightAnswer(String rightAnswer) {
    this.rightAnswer = rightAnswer;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public List<PracticeBean> getQuestionData() {
    return questionData;
  }

  public void setQuestionData(List<PracticeBean> questionData) {
    this.questionData = questionData;
  }

  public PracticeView(Context context) {
    super(context);
  }

  public PracticeView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Builds the child views. It must run after setQuestionData, since the select subclass reads the
   * option data here.
   */
  public abstract void initView();

  public abstract void setMyAnswer(String myAnswer);

  /**
   * Returns the learner's current answer in whatever form the subclass keeps it; the select
   * subclass returns its list of picked letters.
   */
  public abstract T getMyAnswer();

}

/*
 * Free-text answer box for a question: a single EditText capped at 500 characters and, once the
 * answer is revealed, one box per reference answer. setCheckAnswer and setShowAnswer must be
 * called before setLessonLEIPracticeQuestion, because that call builds the views at once and
 * createViews reads both flags. commit reads the typed text back, tidies its spaces and stores it
 * on the question through setNewSelections. createViews later reads that stored value to refill
 * the box.
 */
package com.syrarel.umooc.view.question;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatro.uilib.R;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.umooc.courseparse.LessonLEIPracticeQuestion;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.util.MetrisUtil;
import com.syrarel.umooc.util.StyleUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.view.CourseLearnPageLEIPracticeItemContentView;

import java.util.ArrayList;

public class Answer extends LinearLayout implements IAnswerView {

  private LessonLEIPracticeQuestion mQuestion;
  private StoreCourse mStoreCourse;
  private Context mContext;
  /**
   * True once the question has been checked. Together with showAnswer, it decides which layout
   * createViews builds.
   */
  private boolean mAnswerChecked;
  private EditText editText;
  private boolean showAnswer;

  public Answer(Context context) {
    super(context);

    mContext = context;
    setOrientation(LinearLayout.VERTICAL);

    LayoutParams listLayoutLayoutParam =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    listLayoutLayoutParam.bottomMargin = MetrisUtil.dip2Pixel(mContext, 10);
    setLayoutParams(listLayoutLayoutParam);
  }

  @Override
  public void commit() {
    // Casts every child to EditText, trims its text and collapses runs of spaces, adding one entry
    // per child in child order.
    ArrayList<String> answers = new ArrayList<String>();
    for (int i = 0; i < getChildCount(); i++) {
      EditText answer = (EditText) getChildAt(i);
      String myAnswer = answer.getText().toString().trim();
      // 连续空格合并为一个
      while (myAnswer.contains("  ")) {
        String before = myAnswer.substring(0, myAnswer.indexOf("  "));
        String after = myAnswer.substring(myAnswer.indexOf("  ") + 1, myAnswer.length());
        myAnswer = before + after;
      }
      answers.add(myAnswer);
    }

    mQuestion.setNewSelections(answers);
  }

  @Override
  public void setLessonLEIPracticeQuestion(LessonLEIPracticeQuestion question) {

    mQuestion = question;

    createViews();
  }

  @Override
  public void createViews() {

    ArrayList<String> newAnswers = mQuestion.getNewAnswers();
    ArrayList<String> newSelections = mQuestion.getNewSelections();

    // 创建文本填写框，EditText
    editText = new EditText(mContext);
    LayoutParams editTextLayoutParam =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
            MetrisUtil.dip2Pixel(mContext, 50));
    editTextLayoutParam.gravity = Gravity.CENTER;
    editTextLayoutParam.leftMargin = MetrisUtil.dip2Pixel(mContext, 10);
    editTextLayoutParam.rightMargin = MetrisUtil.dip2Pixel(mContext, 10);

    editText.setLayoutParams(editTextLayoutParam);

    editText.setTextColor(getResources().getColor(R.color.text_main));
    editText.setHint(com.syrarel.dongcai.R.string.hint_input_content_limit_500_word);
    editText.setHintTextColor(Color.rgb(0xBC, 0xBC, 0xBC));
    editText.setBackgroundResource(com.syrarel.dongcai.R.drawable.selector_question_edittext_bg);

    editText.addTextChangedListener(new TextWatcher() {

      // Carry the end offset and length of the latest insertion from onTextChanged over to
      // afterTextChanged.
      private int mChangeEnd;
      private int mChangeCount;

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

        // 输入字符最多500字
        mChangeEnd = start + count;
        mChangeCount = count;
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {


      }

      @Override
      public void afterTextChanged(Editable s) {
        // Cuts the overflow from the tail of what was just inserted, keeping earlier text. With
        // 498 characters and a 5-character paste at offset 10, the end is 15 and excess is min(3,
        // 5) = 3, so [12, 15) is deleted and the length becomes 500. The delete fires the watcher
        // again, but the length is then 500, so nothing more is cut.
        if (s.length() > 500) {
          int excess = Math.min(s.length() - 500, mChangeCount);
          s.delete(mChangeEnd - excess, mChangeEnd);
        }
      }
    });

    // Checked but not revealing: refills the box with the learner's first stored selection, which
    // must exist here.
    if (mAnswerChecked) {
      if (!showAnswer) {
        editText.setText(newSelections.get(0));
      }
    }

    addView(editText);

    // Revealing: the box is disabled and unfocused, and each reference answer follows it in its
    // own padded, bordered block, prefixed with the text_refer_to_the_answer string.
    if (mAnswerChecked) {
      if (showAnswer) {
        editText.setEnabled(false);
        ViewUtil.setViewFocus(editText, false);

        // A null or empty reference list adds no blocks and leaves only the locked box.
        if (newAnswers != null) {
          if (newAnswers.size() > 0) {
            for (int i = 0; i < newAnswers.size(); i++) {
              LinearLayout resultViewLayout = new LinearLayout(mContext);
              LayoutParams listLayoutLayoutParam =
                  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                      LayoutParams.WRAP_CONTENT);
              listLayoutLayoutParam.leftMargin = MetrisUtil.dip2Pixel(mContext, 10);
              listLayoutLayoutParam.rightMargin = MetrisUtil.dip2Pixel(mContext, 10);
              listLayoutLayoutParam.topMargin = MetrisUtil.dip2Pixel(mContext, 10);

              resultViewLayout.setLayoutParams(listLayoutLayoutParam);

              resultViewLayout.setOrientation(LinearLayout.VERTICAL);


              resultViewLayout.setBackgroundResource(
                  com.syrarel.dongcai.R.drawable.course_learn_question_background);

              int padding = MetrisUtil.dip2Pixel(mContext, 5);
              resultViewLayout.setPadding(padding, padding, padding, padding);

              addView(resultViewLayout);

              TextView resultTextView = new TextView(mContext);
              resultTextView.setLineSpacing(StyleUtil.getLearnPageLineSpacing(), 1.0F);
              resultTextView.setText(
                  ResourceUtils.getString(com.syrarel.dongcai.R.string.text_refer_to_the_answer)
                      + newAnswers.get(i));
              LayoutParams resultTextViewLayoutParam =
                  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                      LayoutParams.WRAP_CONTENT);
              resultTextView.setLayoutParams(resultTextViewLayoutParam);
              resultTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, StyleUtil
                  .getLearnPageTextSize());
              resultTextView.setTextColor(getResources().getColor(R.color.text_main));
              resultViewLayout.addView(resultTextView);
            }
          }
        }
      }
    }
  }

  @Override
  public void setCheckAnswer(boolean answerChecked) {

    // Only read by createViews, so it must be set before the question is assigned.
    mAnswerChecked = answerChecked;
  }

  @Override
  public void setCallback(
      CourseLearnPageLEIPracticeItemContentView.CourseLearnPageLEIPracticeItemContentViewCallback callback) {

  }

  @Override
  public void setQuestionIndex(int questionIndex) {

  }

  @Override
  public void setPracticeView(
      CourseLearnPageLEIPracticeItemContentView practiceView) {

  }

  @Override
  public void setStoreCourse(StoreCourse storeCourse) {

    this.mStoreCourse = storeCourse;
  }

  // 显示答案
  @Override
  public void setShowAnswer(boolean show) {

    // Read by createViews, so this too must be set before setLessonLEIPracticeQuestion.
    this.showAnswer = show;
  }
}

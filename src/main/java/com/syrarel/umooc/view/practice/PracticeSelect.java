/*
 * Shows a choice question as a list of lettered options and tracks which letters the learner has
 * picked. initView must run first: it builds the list and an adapter that receives this same
 * selectedOptions list, so taps recorded in onItemClick appear on the adapter's next redraw. A
 * saved answer given through setMyAnswer seeds the selection, and getMyAnswer returns the picked
 * letters. showRightAnswer stops further taps and makes the rows mark right and wrong picks.
 */
package com.syrarel.umooc.view.practice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.syrarel.umooc.util.EscapeUtil;
import com.syrarel.umooc.util.SortAB;
import com.syrarel.umooc.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class PracticeSelect extends PracticeView implements AdapterView.OnItemClickListener {

  /**
   * Letters A to Z by index. They match the (char)(position + 65) letters built in onItemClick, so
   * index 0 is A and index 2 is C.
   */
  public static final String optionNumberCharacters[] = new String[] {"A", "B", "C", "D", "E", "F",
      "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
      "Y", "Z"};
  private Context context;
  private List<PracticeBean> datas;
  private PracticeSelectAdapter adapter;
  private ViewGroup.LayoutParams layoutParams;

  public int getMaxSelected() {
    return maxSelected;
  }

  public void setMaxSelected(int maxSelected) {
    this.maxSelected = maxSelected;
  }

  /**
   * -1 means no cap. Any other value limits how many letters a multi-pick question can hold.
   */
  private int maxSelected = -1;
  private String _myAnswer;
  private NoScrollListView listView;
  private List<String> selectedOptions = new ArrayList<>();
  private String rightAnswer;

  public PracticeSelect(Context context) {
    super(context);
    this.context = context;
    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    setLayoutParams(layoutParams);
  }

  public void showRightAnswer(String answer) {
    this.rightAnswer = answer;
    // A null answer becomes empty before unescaping, so the adapter's contains checks never see
    // null.
    if (answer == null) {
      answer = "";
    }
    this.rightAnswer = EscapeUtil.unescape(answer);

    // Removing the listener freezes the selection once the answer is shown.
    listView.setOnItemClickListener(null);
    adapter.setRightAnswer(this.rightAnswer);
    adapter.notifyDataSetChanged();
  }

  @Override
  public void initView() {
    // Normalised here because onItemClick, getMyAnswer and the adapter all call contains on it,
    // and a null would throw.
    _myAnswer = _myAnswer == null ? "" : _myAnswer;
    _myAnswer = EscapeUtil.unescape(_myAnswer);
    listView = new NoScrollListView(context);
    listView.setDivider(null);
    listView.setLayoutParams(layoutParams);
    datas = getQuestionData();
    adapter = new PracticeSelectAdapter(context, datas);
    adapter.setMyAnswer(_myAnswer);
    // Hands over this same list object, so picks made in onItemClick are what the adapter draws.
    adapter.setSelected(selectedOptions);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    addView(listView);
  }

  @Override
  public void setMyAnswer(String myAnswer) {
    this._myAnswer = myAnswer;
  }

  @Override
  public Object getMyAnswer() {
    if (selectedOptions.size() > 0) {
      if (selectedOptions.size() > 1) {
        // Sorting only runs for two or more letters, and the field is replaced with the sorted
        // result.
        selectedOptions = SortAB.SortAb(selectedOptions);
      }
      return selectedOptions;
    } else {
      // With nothing tapped, falls back to the saved answer: every letter it contains is added in
      // A to Z order, so "CA" yields [A, C].
      for (int i = 0; i < optionNumberCharacters.length; i++) {
        if (_myAnswer.contains(optionNumberCharacters[i])) {
          selectedOptions.add(optionNumberCharacters[i]);
        }
      }
      return selectedOptions;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Any tap drops the saved answer, so the adapter stops re-adding its letters on redraw.
    adapter.clearMyAnswer();
    _myAnswer = "";
    // Position 0 maps to 65, which is 'A'; position 3 maps to 'D'.
    String optionNumber = "" + (char) (position + 65);
    PracticeBean practiceBean = datas.get(position);
    // Tapping a picked letter unpicks it, whatever the question type.
    if (selectedOptions.contains(optionNumber)) {
      selectedOptions.remove(optionNumber);
    } else {
      // Single-choice and judge questions keep at most one letter, so a new tap replaces the old
      // one.
      if (getType() == QUESTION_SINGLE_SELECT_TYPE || getType() == QUESTION_JUDGE_TYPE) {
        selectedOptions.clear();
        selectedOptions.add(optionNumber);
      } else {
        if (maxSelected == -1) {
          selectedOptions.add(optionNumber);
        } else {
          // When the cap is reached, taps on unpicked options are ignored. For example, with
          // maxSelected 2 and A and B picked, tapping C does nothing.
          if (selectedOptions.size() < maxSelected) {
            selectedOptions.add(optionNumber);
          }
        }
      }
    }
    adapter.notifyDataSetChanged();
  }
}

/*
 * Builds a fill-in-the-blank question view from a Question, showing the user's earlier answers and
 * colouring them right or wrong after submission. addFillView splits the right answer on ";" into
 * one expected answer per blank, and the saved user answer the same way. If the question text
 * contains a run of five or more underscores, the blanks are drawn inline by a FillBlankView
 * wrapped around the question TextView. Otherwise, one EditText per expected answer is stacked
 * under the text. waitAnswer unlocks input and submit grades it; both set mWaitAnswer, which the
 * inline view's draw callback reads.
 */
package com.syrarel.umooc.view.question;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.model.Question;
import com.syrarel.umooc.util.HtmlHelper;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.MetrisUtil;
import com.syrarel.umooc.util.StyleUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.widget.FillBlankView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class Fill extends LinearLayout {
	private FillBlankView fillBlankView;
	private Context mContext;
	private Question mQuestion;
	/**
	 * Equal to 1 selects a different sample string for the character-width measurement in
	 * addFillView.
	 */
	private int CourseType;

	/**
	 * Expected answer for each blank, in blank order; an entry may list alternatives separated by
	 * "|".
	 */
	private ArrayList<String> newAnswers;
	/**
	 * The user's saved answers in the same order; left empty when no saved answer was passed in.
	 */
	private ArrayList<String> newSelections;
	public String myAnswer1;
	/**
	 * Filled only in the stacked-field layout; it stays empty when fillBlankView is used.
	 */
	ArrayList<EditText> editTextList = new ArrayList<EditText>();
	private String question;

	private ArrayList<Integer> mWrongIndexs = new ArrayList<Integer>();

	private int mIndex;
	private boolean mCheckAnswer;

	/**
	 * Set by waitAnswer and cleared by submit, so a redraw of the inline blanks re-enables them
	 * only while answering is open.
	 */
	private boolean mWaitAnswer;

	public Fill(Context context, AttributeSet arr) {
		super(context, arr);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Fill(Context context, AttributeSet arr, int e) {
		super(context, arr, e);
	}

	/**
	 * Builds the whole view at once, so question must be non-null and have a right answer; mIndex
	 * stays 0 here, giving a "0." prefix.
	 */
	public Fill(Context context, boolean checkAnswer, Question question,
			int courseType, String myAnswer) {
		super(context);
		mCheckAnswer = checkAnswer;
		mContext = context;
		mQuestion = question;
		CourseType = courseType;
		myAnswer1 = myAnswer;

		addFillView();
	}

	/**
	 * index becomes the number prefixed to the question, e.g. 3 and "Rome is ..." display as
	 * "3.Rome is ...".
	 */
	public Fill(Context context, boolean checkAnswer, Question question,
			int courseType, String myAnswer, int index) {
		super(context);
		mCheckAnswer = checkAnswer;
		mContext = context;
		mQuestion = question;
		CourseType = courseType;
		myAnswer1 = myAnswer;
		mIndex = index;

		addFillView();
	}

	public void addFillView() {

		// A blank in the question text is a run of five or more underscores
		String reg_charset = "\\_{5,}";
		Pattern p = Pattern.compile(reg_charset);

		newAnswers = new ArrayList<String>();
		newSelections = new ArrayList<String>();

		String rightAnswer = mQuestion.getRightAnswer();
		// For example "cat;dog|hound" gives two blanks, and the second accepts either alternative
		// at grading; split drops trailing empty parts, so "a;" gives one blank.
		String[] newAnswerthis = rightAnswer.split(";");
		newAnswers = new ArrayList<String>(Arrays.asList(newAnswerthis));

		// A null saved answer leaves newSelections empty, so every field starts blank.
		if (myAnswer1 != null) {
			String[] newSelectionthis = myAnswer1.split(";");
			newSelections = new ArrayList<String>(Arrays.asList(newSelectionthis));
		}

		question = mQuestion.getContent();
		question = String.format("%d.%s", mIndex, question);

		LinearLayout linearLayout = addLinearLayout();
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams questionTextViewlayoutParam = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		questionTextViewlayoutParam.setMargins(StyleUtil.getLearnPageMargin(),
				StyleUtil.getLearnPageSpacing(), StyleUtil.getLearnPageMargin(),
				StyleUtil.getLearnPageSpacing());
		linearLayout.setLayoutParams(questionTextViewlayoutParam);
		// Each stacked EditText gets this width: the screen width in pixels minus 20.
		int width = MetrisUtil.screenWidthInPixels(mContext) - 20;
		
		
		String thisString;
		TextView textview1 = new TextView(mContext);
		if (CourseType == 1) {
			thisString = "g";
			textview1.setText(thisString);

		} else {
			thisString = "慕";
			textview1.setText(thisString);
		}
		textview1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		textview1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		int height = thisString.length();
		// Average pixel width of one character of the sample string at 16dip.
		w = textview1.getPaint().measureText(thisString) / height;
		
		// Tabs are turned into four spaces before the text is converted from HTML.
		question = question.replaceAll("\\t", "    ");
        // One underscore run anywhere is enough to switch the whole question to inline blanks.
        if (p.matcher(question).find()) {
        	TextView textView = new TextView(getContext());
        	addTextViews(textView, question);
        	FillBlankView.setLineHeight(textView, 30);
        	linearLayout.addView(textView);
        	fillBlankView = new FillBlankView(textView);
        	fillBlankView.setAnswers(newAnswers);
        	// On every draw, the listener restores the saved answers into the inline blanks and
        	// re-enables them if waitAnswer was called. It is assigned before the text view is
        	// attached.
        	fillBlankView.fillBlankViewListener = new FillBlankView.FillBlankViewListener() {
        		@Override
        		public void onDraw() {
        			LogUtil.err("onDraw");
        			fillBlankView.setUserAnswers(newSelections);
        			if (mWaitAnswer) {
        				fillBlankView.enabledEditTexts();
        			}
        		}
        	};
        	fillBlankView.setTargetViewAndText(getContext(), textView);
        } else {
        	TextView textView = new TextView(mContext);
		
        	addTextViews(textView, question);
			linearLayout.addView(textView);
		
			String myAnswer = "";
	
			for (String thisStr : newAnswers) {
				
				
				
				// editTextList.size() is the index of the field being built, and it is always
				// below newAnswers.size() inside this loop. Fields are prefilled only when the
				// saved and expected counts match. For example, answers "a;b" with saved "x" give
				// 1 versus 2, so both fields start empty.
				if (newSelections.size() == newAnswers.size() && newSelections.size() >= editTextList.size()) {
					myAnswer = newSelections.get(editTextList.size()) + "";
				} else {
					myAnswer = "";
				}
				
				LinearLayout linearLayout1 = addLinearLayout();
				linearLayout.addView(linearLayout1);
	
				EditText editText = new EditText(mContext);
				
				addEditTexts(editText);
				
				// The cast holds because addEditTexts just set LinearLayout params; width and
				// height here override the values it chose.
				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) editText
						.getLayoutParams();
				params.width = width;
				params.height = MetrisUtil.dip2Pixel(mContext, 44);
				editText.setLayoutParams(params);
				editText.setHint(R.string.hint_input_answer);
				editText.setText(myAnswer.trim());
	
				linearLayout1.addView(editText);
	
				editTextList.add(editText);
			}
        }
		addView(linearLayout);
	}

	/**
	 * Splits the expected answer on "|" and accepts the input if it equals any trimmed
	 * alternative, ignoring case. For example, "Paris | Lyon" accepts " PARIS ". A null expected
	 * answer is always wrong.
	 */
	private boolean checkFillAnswer(String answer, String myAnswer) {
		if (answer != null) {
			String answers[] = answer.split("\\|");
			for (int i = 0; i < answers.length; i++) {
				String _answer = answers[i].trim();

				if (_answer.equalsIgnoreCase(myAnswer.trim())) {
					return true;
				}
			}
		}

		return false;
	}

	public void addTextViews(TextView textView, String subString) {
		// Raw newlines are collapsed by HTML parsing, so they are turned into <br> to keep the
		// line breaks.
		textView.setText(HtmlHelper.fromHtml(subString.replaceAll("\n", "<br>")));
		textView.setGravity((Gravity.CENTER_VERTICAL | Gravity.LEFT));
		LayoutParams questionTextViewlayoutParam = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		questionTextViewlayoutParam.weight = 1;
		questionTextViewlayoutParam.setMargins(0, 0, 0, 0);
		textView.setLayoutParams(questionTextViewlayoutParam);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		textView.setTextColor(StyleUtil.getLearnPageTextColor());
		textView.setBackgroundResource(0);
		textView.setPadding(0, 0, 0, 0);
	}

	float w;
	public void addEditTexts(EditText editText) {
		LayoutParams questionTextViewlayoutParam1 = new LayoutParams(
				LayoutParams.MATCH_PARENT, MetrisUtil.dip2Pixel(mContext, 28));
		questionTextViewlayoutParam1.weight = 1;
		questionTextViewlayoutParam1.width = MetrisUtil.dip2Pixel(mContext,
				MetrisUtil.dip2Pixel(mContext, 50));
		questionTextViewlayoutParam1.setMargins(0, 0, 0, 0);
		editText.setLayoutParams(questionTextViewlayoutParam1);
		editText.setGravity(Gravity.CENTER);
		editText.setBackgroundResource(R.drawable.onfocusno);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		editText.setPadding(0, 0, 0, 0);
		editText.setSingleLine();

		// Chooses the background once, when the field is created; later focus changes do not run
		// this check.
		if (editText.didTouchFocusSelect()) {
			editText.setBackgroundResource(R.drawable.onfocus);
		} else {
			editText.setBackgroundResource(R.drawable.onfocusno);
		}
	}
	

	public LinearLayout addLinearLayout() {
		LinearLayout linearLayout = new LinearLayout(mContext);
		LayoutParams questionTextViewlayoutParamLinear = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		questionTextViewlayoutParamLinear.setMargins(0, 0, 0, 0);
		linearLayout.setLayoutParams(questionTextViewlayoutParamLinear);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		return linearLayout;
	}

	/**
	 * In inline mode, grading is delegated to FillBlankView. Otherwise, each field is checked
	 * against the expected answer at the same position and given a right or wrong background.
	 */
	public void submit() {
		mWaitAnswer = false;
		if (fillBlankView != null) {
			fillBlankView.submit();
		} else if (newAnswers != null) {
			for (int i = 0; i < editTextList.size(); i++) {
				EditText editText = editTextList.get(i);
				String userAnswer = editText.getText().toString();
				String correctAnswer = "";
				// Guards the index; a field with no matching answer is checked against an empty
				// expected string.
				if (newAnswers.size() - 1 >= i) {
					correctAnswer = newAnswers.get(i);
				}
				if (checkFillAnswer(correctAnswer, userAnswer)) {
					editText.setBackgroundResource(R.drawable.edittext_answer_right_bg);
				} else {
					editText.setBackgroundResource(R.drawable.edittext_answer_wrong_bg);
				}
			}
		}
	}

	public void waitAnswer() {
		LogUtil.err("waitAnswer");
		mWaitAnswer = true;
		if (fillBlankView != null) {
			fillBlankView.enabledEditTexts();
		} else {
			// In stacked mode, focusability is turned on for each field, since there is no
			// FillBlankView to enable.
			for (EditText editText : editTextList) {
				ViewUtil.setViewFocus(editText, true);
			}
		}
	}
	
	public ArrayList<EditText> getEditText() {
		if (fillBlankView == null) {
			return editTextList;
		} else {
			// Returns the inputs of whichever layout is active; the cast assumes FillBlankView
			// hands back an ArrayList.
			return (ArrayList<EditText>) fillBlankView.getEditTexts();
		}
	}
}

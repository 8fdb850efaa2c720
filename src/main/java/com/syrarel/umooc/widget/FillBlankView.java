/*
 * Turns blanks in a question text into input boxes. setTargetViewAndText records each underscore
 * run's character range, moves the text view into a new FrameLayout at its old index with its old
 * layout params, and stacks one zero-sized EditText per blank on top. A one-time pre-draw listener
 * then sizes and positions each box over its blank using the text layout. submit compares box
 * contents with the answers set by setAnswers, and setUserAnswers fills the boxes with saved
 * input.
 */
package com.syrarel.umooc.widget;

import android.content.Context;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts one EditText over each run of five or more underscores in a TextView. The TextView is
 * wrapped in a FrameLayout in its parent, and the boxes are placed once the text is laid out;
 * the listener's onDraw runs after that placement (and a submit made earlier is marked again).
 * Boxes stay disabled until enabledEditTexts.
 */
public class FillBlankView {

	public interface FillBlankViewListener {
		void onDraw();
	}

	public FillBlankViewListener fillBlankViewListener;

	private final TextView mTextView;
	/**
	 * Start (inclusive) and end (exclusive) offsets of each blank, in the same order as
	 * mEditTexts.
	 */
	private final List<int[]> mBlanks = new ArrayList<int[]>();
	private final ArrayList<EditText> mEditTexts = new ArrayList<EditText>();
	/**
	 * Expected answers by blank index; a blank with no entry is always marked wrong.
	 */
	private ArrayList<String> mAnswers = new ArrayList<String>();
	private boolean mSubmitted;

	public FillBlankView(TextView textView) {
		mTextView = textView;
	}

	/**
	 * Sets the line height in dp, so a box fits on each line.
	 */
	public static void setLineHeight(TextView textView, int dp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, textView.getResources().getDisplayMetrics());
		// The spacing added per line is the target height minus the font's line height, floored at
		// 0, so a font taller than the target is left unchanged.
		textView.setLineSpacing(Math.max(0, px - textView.getPaint().getFontMetricsInt(null)), 1f);
	}

	public void setAnswers(ArrayList<String> answers) {
		mAnswers = answers;
	}

	public void setTargetViewAndText(Context context, TextView textView) {
		// Example: in "1 + 1 = ______" the run starts at offset 8 and ends at 14.
		Matcher m = Pattern.compile("\\_{5,}").matcher(textView.getText());
		while (m.find()) {
			mBlanks.add(new int[] {m.start(), m.end()});
		}
		ViewGroup parent = (ViewGroup) textView.getParent();
		int index = parent.indexOfChild(textView);
		ViewGroup.LayoutParams params = textView.getLayoutParams();
		// The view must be removed first because a view can have only one parent. The frame then
		// takes the same index and params, so the surrounding layout is unchanged.
		parent.removeView(textView);
		final FrameLayout frame = new FrameLayout(context);
		frame.addView(textView);
		parent.addView(frame, index, params);
		for (int i = 0; i < mBlanks.size(); i++) {
			EditText editText = new EditText(context);
			editText.setSingleLine();
			editText.setGravity(Gravity.CENTER);
			editText.setPadding(0, 0, 0, 0);
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
			editText.setBackgroundResource(R.drawable.onfocusno);
			editText.setEnabled(false);
			frame.addView(editText, new FrameLayout.LayoutParams(0, 0));
			mEditTexts.add(editText);
		}
		textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				Layout layout = mTextView.getLayout();
				// With no layout yet, the listener stays registered and this frame draws, so
				// placement is retried on the next frame.
				if (layout == null) {
					return true;
				}
				// Removed at once so placement happens only once.
				mTextView.getViewTreeObserver().removeOnPreDrawListener(this);
				for (int i = 0; i < mBlanks.size(); i++) {
					int start = mBlanks.get(i)[0];
					int end = mBlanks.get(i)[1];
					int line = layout.getLineForOffset(start);
					float left = layout.getPrimaryHorizontal(start);
					// A blank that wraps onto the next line gets a box ending at the right edge of
					// its first line.
					float right = layout.getLineForOffset(end) == line ? layout.getPrimaryHorizontal(end) : layout.getLineRight(line);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (right - left), layout.getLineBottom(line) - layout.getLineTop(line));
					// Layout coordinates lie inside the text view's padding, so the padding is
					// added to get frame coordinates.
					lp.leftMargin = (int) left + mTextView.getPaddingLeft();
					lp.topMargin = layout.getLineTop(line) + mTextView.getPaddingTop();
					mEditTexts.get(i).setLayoutParams(lp);
				}
				if (fillBlankViewListener != null) {
					fillBlankViewListener.onDraw();
				}
				// Re-marks a submit made before placement, now that the boxes are positioned.
				if (mSubmitted) {
					submit();
				}
				// Returning false cancels this frame, so the next draw shows the boxes at their
				// new positions.
				return false;
			}
		});
	}

	public void setUserAnswers(ArrayList<String> userAnswers) {
		for (int i = 0; i < mEditTexts.size() && i < userAnswers.size(); i++) {
			mEditTexts.get(i).setText(userAnswers.get(i).trim());
		}
	}

	public void enabledEditTexts() {
		for (EditText editText : mEditTexts) {
			editText.setEnabled(true);
		}
	}

	public List<EditText> getEditTexts() {
		return mEditTexts;
	}

	/**
	 * Locks the boxes and marks each right or wrong; an answer may list alternatives split by "|".
	 */
	public void submit() {
		mSubmitted = true;
		for (int i = 0; i < mEditTexts.size(); i++) {
			EditText editText = mEditTexts.get(i);
			editText.setEnabled(false);
			boolean right = false;
			if (i < mAnswers.size()) {
				for (String answer : mAnswers.get(i).split("\\|")) {
					// Matching is trimmed and case-insensitive against each alternative; for
					// example, the answer "cat | Cats" accepts the input " CATS ".
					right |= answer.trim().equalsIgnoreCase(editText.getText().toString().trim());
				}
			}
			editText.setBackgroundResource(right ? R.drawable.edittext_answer_right_bg : R.drawable.edittext_answer_wrong_bg);
		}
	}
}

/*
 * Shows a true/false question as two tappable images inflated from a layout. A tap selects one
 * image and clears the other, and mMyAnswer records "true", "false" or "". submit colours the
 * chosen image green or red against the question's right answer. With show-right-answer set, it
 * also reveals an icon for the correct value. After submit, taps are ignored; setQuestion must be
 * called before submit.
 */
package com.syrarel.umooc.view.question;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.model.Question;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ViewUtil;

public class Judge extends LinearLayout implements View.OnClickListener{

	private Question mQuestion;
	private boolean isSubmitted;
	/**
	 * Holds "true", "false" or "" after a tap; setMyAnswer can preset it, for example to show an
	 * earlier answer.
	 */
	private String mMyAnswer;
	
	private ImageView mCorrectImage;
	private ImageView mWrongImage;
	private boolean mShowRightAnswer;
	private TextView mUserAnswerHint;
	private ImageView mUserAnswerImage;
	private Context mContext;
	
	public Judge(Context context) {
		super(context);
		mContext = context;
		ViewUtil.inflate(context, this, R.layout.course_practice_judge_layout);
		
		setupView();
	}
	
	private void setupView(){
		mCorrectImage = (ImageView)findViewById(R.id.correct_img);
		mWrongImage = (ImageView)findViewById(R.id.wrong_img);
		mCorrectImage.setOnClickListener(this);
		mWrongImage.setOnClickListener(this);
		mUserAnswerImage = (ImageView)findViewById(R.id.user_answer_img);
		mUserAnswerHint = (TextView)findViewById(R.id.user_answer_hint);
		// The correct-answer hint stays hidden until a submit with show-right-answer set.
		showUserAnswer(false);
	}
	
	private void showUserAnswer(boolean show){
		if (show) {
			mUserAnswerHint.setVisibility(View.VISIBLE);
			mUserAnswerImage.setVisibility(View.VISIBLE);
		}else{
			mUserAnswerHint.setVisibility(View.GONE);
			mUserAnswerImage.setVisibility(View.GONE);
		}
	}
	
	public void setQuestion(Question q){
		mQuestion = q;
	}
	public void setMyAnswer(String ma){
		mMyAnswer = ma;
	}
	public void setShowRightAnswer(boolean showRightAnswer){
		mShowRightAnswer = showRightAnswer;
	}
	
	/**
	 * Both images are reset to white first, so only the user's choice gets coloured; an answer
	 * other than "true" or "false" leaves both white. The answer string is returned.
	 */
	public String submit(){
		mCorrectImage.setImageResource(R.drawable.judge_right_white);
		mWrongImage.setImageResource(R.drawable.judge_wrong_white);
		
		if ("true".equalsIgnoreCase(mMyAnswer)) {
			if (StringUtil.eqStr(mMyAnswer, mQuestion.getRightAnswer())) {
				mCorrectImage.setImageResource(R.drawable.judge_right_green);
			}else{
				mCorrectImage.setImageResource(R.drawable.judge_right_red);
			}
		} else if("false".equalsIgnoreCase(mMyAnswer)){
			if (StringUtil.eqStr(mMyAnswer, mQuestion.getRightAnswer())) {
				mWrongImage.setImageResource(R.drawable.judge_wrong_green);
			}else{
				mWrongImage.setImageResource(R.drawable.judge_wrong_red);
			}
		}
		
		if (mShowRightAnswer) {
			showUserAnswer(true);
			// The hint image shows the icon for the question's correct value, whatever the user
			// picked.
			if (StringUtil.eqStr("false", mQuestion.getRightAnswer())) {
				mUserAnswerImage.setImageResource(R.drawable.judge_wrong_white);
			} else if(StringUtil.eqStr("true", mQuestion.getRightAnswer())){
				mUserAnswerImage.setImageResource(R.drawable.judge_right_white);
			}
		}
		// From here on, onClick ignores taps, which freezes the coloured result.
		isSubmitted = true;
		return mMyAnswer;
	}

	@Override
	public void onClick(View view) {
		if (!isSubmitted) {
			if (view == mCorrectImage) {
				// isSelected is read before the toggle below, so it is the old state: tapping a
				// selected image whitens it, and tapping an unselected one turns it blue and
				// clears the other.
				if (view.isSelected()) {
					mCorrectImage.setImageResource(R.drawable.judge_right_white);
				}else{
					mCorrectImage.setImageResource(R.drawable.judge_right_blue);
					mWrongImage.setImageResource(R.drawable.judge_wrong_white);
					mWrongImage.setSelected(false);
				}
			} else if(view == mWrongImage){
				if (view.isSelected()) {
					mWrongImage.setImageResource(R.drawable.judge_wrong_white);
				}else{
					mWrongImage.setImageResource(R.drawable.judge_wrong_blue);
					mCorrectImage.setImageResource(R.drawable.judge_right_white);
					mCorrectImage.setSelected(false);
				}
			}
			
			// The toggle comes after the images are updated; the answer is then derived from the
			// final selection. For example, tapping true twice leaves neither image selected and
			// an answer of "".
			view.setSelected(!view.isSelected());	
			if (mCorrectImage.isSelected()) {
				mMyAnswer = "true";
			} else if(mWrongImage.isSelected()){
				mMyAnswer = "false";
			}else{
				mMyAnswer = "";
			}
		}
	}
	
}

/*
 * Builds the question list of one practice item in code and grades it on the device. The
 * constructor reads any saved answer record into mSavedAnswers by question ID, then takes one of
 * three paths: restored answers build the questions already checked, a time limit waits behind a
 * start screen, and otherwise the attempt starts at once. Answer views sit in mAnswerViews in the
 * same order as the item's questions, and submit() pairs them by index. mSubmitted lets grading
 * run once, and handleDestroy cancels a pending time-up submit.
 */
package com.syrarel.umooc.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syrarel.common.view.AudioPlayer;
import com.syrarel.common.view.course.study.PracticeResultView;
import com.syrarel.common.view.course.study.PracticeTimeView;
import com.syrarel.dongcai.R;
import com.syrarel.dongcai.databinding.CoursePracticeQuestionTitleViewBinding;
import com.syrarel.umooc.courseparse.LessonLEIPracticeItem;
import com.syrarel.umooc.courseparse.LessonLEIPracticeQuestion;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.model.Question;
import com.syrarel.umooc.model.QuestionItem;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.util.HtmlHelper;
import com.syrarel.umooc.util.JsonUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.TimeUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.view.practice.PracticeBean;
import com.syrarel.umooc.view.practice.PracticeSelect;
import com.syrarel.umooc.view.practice.PracticeView;
import com.syrarel.umooc.view.question.Answer;
import com.syrarel.umooc.view.question.Fill;
import com.syrarel.umooc.view.question.Judge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The questions of a practice item: choice (PracticeSelect), true/false (Judge), fill-in (Fill)
 * and free answer (Answer). A time-limited practice starts from PracticeTimeView and is submitted
 * when the time runs out. Submitting grades the answers, shows them checked with a
 * PracticeResultView, and reports score and answers to the callback. A page with saved answers
 * opens checked.
 */
public class CourseLearnPageLEIPracticeItemContentView extends LinearLayout {

	/**
	 * Receives one result per graded attempt, with the score rounded to an integer and useTime in
	 * milliseconds.
	 */
	public interface CourseLearnPageLEIPracticeItemContentViewCallback {
		/**
		 * answerRecord is a JSON array of {questionID, answer, right}.
		 */
		void onPracticeCommitted(CourseLearnPageLEIPracticeItemContentView view, int score, String answerRecord, long useTime);
	}

	private final StoreCourse mStoreCourse;
	private final LessonLEIPracticeItem mItem;
	private final long mPracticeTime;
	private final CourseLearnPageLEIPracticeItemContentViewCallback mCallback;
	/**
	 * One answer view per question, in question order; submit and showAnswers look up the question
	 * at the same index.
	 */
	private final List<View> mAnswerViews = new ArrayList<View>();
	/**
	 * Saved answers by question ID. A record entry without questionID is stored under -1, and a
	 * repeated ID keeps the last answer.
	 */
	private final HashMap<Integer, String> mSavedAnswers = new HashMap<Integer, String>();
	/**
	 * Bound to the main looper so the time-up submit runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Button mSubmitButton;
	/**
	 * Read from elapsedRealtime, which ignores wall-clock changes, so useTime stays a true
	 * duration.
	 */
	private long mStartTime;
	/**
	 * Set when grading starts or when answers are restored; it blocks a second submit from either
	 * the button or the timer.
	 */
	private boolean mSubmitted;

	/**
	 * Posted in start() with the time limit as its delay.
	 */
	private final Runnable mTimeUp = new Runnable() {
		@Override
		public void run() {
			submit();
		}
	};

	public CourseLearnPageLEIPracticeItemContentView(Context context, StoreCourse storeCourse, LessonLEIPracticeItem item,
			long practiceTime, String answerRecord, CourseLearnPageLEIPracticeItemContentViewCallback callback) {
		super(context);
		setOrientation(VERTICAL);
		mStoreCourse = storeCourse;
		mItem = item;
		mPracticeTime = practiceTime;
		mCallback = callback;
		// An invalid record, such as "" or "null", means a fresh attempt.
		if (StringUtil.valid(answerRecord)) {
			try {
				JSONArray array = new JSONArray(answerRecord);
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					mSavedAnswers.put(JsonUtil.getInt(o, "questionID"), JsonUtil.getString(o, "answer"));
				}
			} catch (JSONException e) {
				// A malformed record keeps whatever entries were read before the error.
				e.printStackTrace();
			}
		}
		// Restored attempts get no submit button and no timer, and because mSubmitted is already
		// true, submit() never runs for them.
		if (!mSavedAnswers.isEmpty()) {
			addQuestions();
			mSubmitted = true;
			showAnswers(true);
		} else if (practiceTime > 0) {
			final PracticeTimeView timeView = new PracticeTimeView(context);
			// The start screen shows the question count and the limit; the questions are built
			// only when the user taps start.
			timeView.setPracticeCount(questions().size());
			timeView.setPracticeTime(practiceTime);
			timeView.setOnStartPracticeClick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeView(timeView);
					start();
				}
			});
			addView(timeView);
		} else {
			// With no time limit, the questions and the submit button appear at once and no timer
			// is posted.
			start();
		}
	}

	/**
	 * A missing question list is treated as empty, so the loops that use it add nothing.
	 */
	private List<Question> questions() {
		List<Question> questions = mItem.getTskQuestions();
		return questions == null ? new ArrayList<Question>() : questions;
	}

	private void start() {
		addQuestions();
		// Fill views enter answering mode only here, in a live attempt; restored ones are checked
		// in showAnswers instead.
		for (View view : mAnswerViews) {
			if (view instanceof Fill) {
				((Fill) view).waitAnswer();
			}
		}
		mSubmitButton = new Button(getContext());
		mSubmitButton.setText(R.string.operation_submit_answer);
		mSubmitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		addView(mSubmitButton);
		// Timing starts after the views are built, not when the start screen appeared.
		mStartTime = SystemClock.elapsedRealtime();
		if (mPracticeTime > 0) {
			mHandler.postDelayed(mTimeUp, mPracticeTime);
		}
	}

	private void addQuestions() {
		List<Question> questions = questions();
		for (int i = 0; i < questions.size(); i++) {
			Question q = questions.get(i);
			// Both fill-in type constants lead to the Fill view.
			boolean fill = q.getType() == PracticeView.QUESTION_FILL_TYPE || q.getType() == Question.Type.QUESTION_FILL_TYPE1;
			// A fill-in question shows its numbered text itself, with its blanks.
			addTitle(q, i + 1, !fill);
			// null unless a restored record holds this question.
			String saved = mSavedAnswers.get(q.getQuestionID());
			View answerView;
			List<QuestionItem> items = q.getItems();
			// True/false questions that come with option items are shown as a choice list, like
			// single and multiple choice.
			if ((q.getType() == PracticeView.QUESTION_SINGLE_SELECT_TYPE || q.getType() == PracticeView.QUESTION_MANY_SELECT_TYPE
					|| q.getType() == PracticeView.QUESTION_JUDGE_TYPE) && items != null && !items.isEmpty()) {
				PracticeSelect select = new PracticeSelect(getContext());
				List<PracticeBean> beans = new ArrayList<PracticeBean>();
				for (QuestionItem item : items) {
					beans.add(new PracticeBean(item.getItemText() == null ? "" : item.getItemText(), item.getLink()));
				}
				select.setType(q.getType());
				select.setQuestionData(beans);
				select.setMyAnswer(saved);
				select.initView();
				answerView = select;
			} else if (q.getType() == PracticeView.QUESTION_JUDGE_TYPE) {
				Judge judge = new Judge(getContext());
				judge.setQuestion(q);
				judge.setMyAnswer(saved);
				answerView = judge;
			} else if (fill) {
				answerView = new Fill(getContext(), false, q, mStoreCourse.getCourseType(), saved, i + 1);
			} else {
				Answer answer = new Answer(getContext());
				// The free answer is wrapped in a LessonLEIPracticeQuestion that holds the right
				// answer and the current answer ("" when there is none) as one-element lists.
				LessonLEIPracticeQuestion lq = new LessonLEIPracticeQuestion();
				lq.setQuestion(q.getContent());
				lq.setNewAnswers(new ArrayList<String>(Arrays.asList(q.getRightAnswer())));
				lq.setNewSelections(new ArrayList<String>(Arrays.asList(saved == null ? "" : saved)));
				answer.setCallback(mCallback);
				answer.setPracticeView(this);
				answer.setStoreCourse(mStoreCourse);
				answer.setQuestionIndex(i);
				answer.setCheckAnswer(false);
				answer.setShowAnswer(false);
				answer.setLessonLEIPracticeQuestion(lq);
				// The tag lets submit() read the answer back from the same object after commit().
				answer.setTag(lq);
				answerView = answer;
			}
			mAnswerViews.add(answerView);
			addView(answerView);
		}
	}

	private void addTitle(Question q, int index, boolean showText) {
		// Inflated without attaching so it is added in order, after the earlier question's views.
		CoursePracticeQuestionTitleViewBinding title = CoursePracticeQuestionTitleViewBinding.inflate(ViewUtil.getInflater(getContext()), this, false);
		title.questionTitleTextview.setText(HtmlHelper.fromHtml(index + "." + q.getContent()));
		title.questionTitleTextview.setVisibility(showText ? VISIBLE : GONE);
		String link = q.getLink();
		// The link's file type decides which media view is shown and loaded.
		boolean audio = StringUtil.valid(link) && FileUtil.isAudioFile(link);
		boolean image = StringUtil.valid(link) && FileUtil.isImageFile(link);
		boolean video = StringUtil.valid(link) && FileUtil.isVideoFile(link);
		title.audioPlayer.setVisibility(audio ? VISIBLE : GONE);
		title.questionTitleImg.setVisibility(image ? VISIBLE : GONE);
		title.questionTitleVideo.setVisibility(video ? VISIBLE : GONE);
		if (audio) {
			title.audioPlayer.setStyle(AudioPlayer.StyleController);
			title.audioPlayer.setAudio(link);
		} else if (image) {
			Glide.with(getContext()).load(link).fitCenter().into(title.questionTitleImg);
		} else if (video) {
			title.questionTitleVideo.setVideoPath(link);
		}
		addView(title.getRoot());
	}

	/**
	 * Collects and grades the answers. Free answers are stored but not graded; the score is the sum
	 * of the scores of the right answers.
	 */
	private void submit() {
		// Both the submit button and the time-up runnable land here; only the first call grades.
		if (mSubmitted) {
			return;
		}
		mSubmitted = true;
		// A manual submit cancels the pending time-up.
		mHandler.removeCallbacks(mTimeUp);
		long useTime = SystemClock.elapsedRealtime() - mStartTime;
		List<Question> questions = questions();
		JSONArray record = new JSONArray();
		float score = 0;
		int right = 0;
		int wrong = 0;
		for (int i = 0; i < questions.size(); i++) {
			Question q = questions.get(i);
			// Relies on mAnswerViews matching the question order built in addQuestions.
			View view = mAnswerViews.get(i);
			String answer;
			Boolean isRight = null;
			if (view instanceof PracticeSelect) {
				answer = TextUtils.join(",", (List<String>) ((PracticeSelect) view).getMyAnswer());
				// Only the letters count, with case and order ignored: an answer "C,a" and a right
				// answer "AC" both reduce to "AC" and match.
				isRight = letters(answer).equals(letters(q.getRightAnswer()));
			} else if (view instanceof Judge) {
				((Judge) view).setShowRightAnswer(true);
				// The view is set to show the right answer before its submit() returns the chosen
				// answer, which is why showAnswers leaves live true/false views alone.
				answer = ((Judge) view).submit();
				isRight = answer != null && answer.equalsIgnoreCase(q.getRightAnswer());
			} else if (view instanceof Fill) {
				List<String> texts = new ArrayList<String>();
				for (EditText editText : ((Fill) view).getEditText()) {
					texts.add(editText.getText().toString().trim());
				}
				// Blanks are joined with ";" in the record. Each blank must match one
				// "|"-separated alternative of its part, ignoring case and surrounding spaces. For
				// example, right answer "a|b;c" with blanks "B" and "c" is right. A blank count
				// that differs from the part count is wrong at once.
				answer = TextUtils.join(";", texts);
				String[] rights = q.getRightAnswer().split(";");
				isRight = texts.size() == rights.length;
				for (int j = 0; isRight && j < rights.length; j++) {
					boolean match = false;
					for (String alternative : rights[j].split("\\|")) {
						match |= alternative.trim().equalsIgnoreCase(texts.get(j));
					}
					isRight = match;
				}
			} else {
				((Answer) view).commit();
				// Free answers leave isRight null, so they are recorded but add to neither the
				// score nor the counts.
				answer = ((LessonLEIPracticeQuestion) view.getTag()).getNewSelections().get(0);
			}
			if (isRight != null) {
				if (isRight) {
					right++;
					// Scores are summed as floats and rounded once at the end: two questions worth
					// 2.5 give 5, and a single one gives 3.
					score += q.getScore();
				} else {
					wrong++;
				}
			}
			try {
				JSONObject o = new JSONObject();
				o.put("questionID", q.getQuestionID());
				o.put("answer", answer == null ? "" : answer);
				// Stored as 1 for right, 0 for wrong and -1 for ungraded.
				o.put("right", isRight == null ? -1 : (isRight ? 1 : 0));
				record.put(o);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Marks the views after grading and removes the submit button.
		showAnswers(false);
		PracticeResultView resultView = new PracticeResultView(getContext());
		// With a limit, the result view compares the time used against the limit; without one, the
		// time used is written as text.
		if (mPracticeTime > 0) {
			resultView.setUseTime(mPracticeTime, useTime);
		} else {
			((TextView) resultView.findViewById(R.id.use_time)).setText(getContext().getString(R.string.time) + TimeUtil.lToSChinese(useTime));
		}
		resultView.setRightCountText(getContext().getString(R.string.text_practice_right_count, right));
		resultView.setWrongCountText(getContext().getString(R.string.text_practice_wrong_count, wrong));
		// Index 0 puts the result above the questions.
		addView(resultView, 0);
		if (mCallback != null) {
			mCallback.onPracticeCommitted(this, Math.round(score), record.toString(), useTime);
		}
	}

	/**
	 * Upper-cases, drops everything except A–Z and sorts, so choice answers compare as sets of
	 * letters; null gives "".
	 */
	private static String letters(String answer) {
		char[] chars = answer == null ? new char[0] : answer.toUpperCase().replaceAll("[^A-Z]", "").toCharArray();
		Arrays.sort(chars);
		return new String(chars);
	}

	/**
	 * Marks every answer view against the right answer and locks it; true/false answers are marked
	 * here only when restored, as submit() marks them otherwise.
	 */
	private void showAnswers(boolean restored) {
		// null when answers were restored, because start() never ran.
		if (mSubmitButton != null) {
			removeView(mSubmitButton);
		}
		List<Question> questions = questions();
		for (int i = 0; i < mAnswerViews.size(); i++) {
			View view = mAnswerViews.get(i);
			if (view instanceof PracticeSelect) {
				((PracticeSelect) view).showRightAnswer(questions.get(i).getRightAnswer());
			} else if (view instanceof Judge && restored) {
				((Judge) view).setShowRightAnswer(true);
				((Judge) view).submit();
			} else if (view instanceof Fill) {
				((Fill) view).submit();
			} else if (view instanceof Answer) {
				// The free answer view is rebuilt in checking mode with the right answer shown.
				Answer answer = (Answer) view;
				answer.removeAllViews();
				answer.setCheckAnswer(true);
				answer.setShowAnswer(true);
				answer.createViews();
			}
		}
	}

	/**
	 * Stops the time limit when the page is left.
	 */
	public void handleDestroy() {
		// Without this, a pending time-up could still submit and call back after the page is gone.
		mHandler.removeCallbacks(mTimeUp);
	}
}

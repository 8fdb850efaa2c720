/*
 * Lets the user write a new course comment or a reply, capped at 500 characters. The intent
 * supplies the course ID and an optional Comment; if a Comment is present, the screen works in
 * reply mode. Send trims the text, shows the progress overlay and asks CommentManager to create or
 * reply. The reply path also broadcasts a log intent aimed at LogService. On success the callback
 * returns the resulting comment with RESULT_OK and finishes; on failure it only hides the progress
 * overlay.
 */
package com.syrarel.umooc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.courseparse.Comment;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.CommentManager;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.service.LogService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CommentComposeActivity extends BaseActivity
{
	private TextView mHeadTextView;
	private TextView mTitleTextView;
	private EditText mCommentComposeEditText;
	private RelativeLayout mMainProgressBarLayout;
	private ProgressBar mMainProgressBar;
	private TextView mCommentSendTextView;
	private Comment mComment;
	private StoreCourse mStoreCourse;
	@SuppressWarnings("unused")
	private int mStoreCoursePosition;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.commentcomposeactivity);

		// 初始化UI
		mHeadTextView = (TextView) findViewById(R.id.course_head_textview);
		mTitleTextView = (TextView) findViewById(R.id.course_title_textview);
		mCommentComposeEditText = (EditText) findViewById(R.id.comment_compose_edittext);
		mCommentComposeEditText.addTextChangedListener(new TextWatcher()
		{
			// Set in onTextChanged so afterTextChanged knows where the latest insertion ended and
			// how long it was.
			private int mChangeEnd;
			private int mChangeCount;

			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				mChangeEnd = start + count;
				mChangeCount = count;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			public void afterTextChanged(final Editable s)
			{
				//限制评论字数不超过500
				if (s.length() > 500)
				{
					// Removes the overflow from the end of the just-inserted run. For example, 495
					// characters plus a 10-character paste at position 100 gives length 505, end
					// 110 and excess min(5, 10) = 5, so characters 105 to 110 are deleted. The
					// delete fires the watcher again, but the length is now 500, so nothing more
					// is removed.
					int excess = Math.min(s.length() - 500, mChangeCount);
					s.delete(mChangeEnd - excess, mChangeEnd);
				}
			}
		});
		mMainProgressBarLayout = (RelativeLayout) findViewById(R.id.main_progress_bar_layout);
		mMainProgressBar = (ProgressBar) findViewById(R.id.main_progress_bar);
		mCommentSendTextView = (TextView) findViewById(R.id.comment_send_textview);
		mCommentSendTextView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{

				String _comment = mCommentComposeEditText.getText().toString();

				// After trimming, whitespace-only input is not sent.
				_comment=_comment.trim();

				if (_comment.length() > 0)
				{
					CommentComposeActivity.this.showProgressView();

					// With no Comment extra, a new comment is created; otherwise mComment is the
					// one being replied to.
					if (mComment == null)
					{
						// create comment
						ManagerFactory
								.managerFactory()
								.commentManager()
								.requestCreateComment(
										mStoreCourse.getCourse().getId(),
										_comment, mCommentManagerCallback);
					} else
					{
						// reply comment
						// 发布课程评论日志
						HashMap<String, Object> info = new HashMap<String, Object>();
						String title = mStoreCourse.getTitle();
						// The log map uses operation type 17 and the intent action "17", and it is
						// sent with sendBroadcast to an intent targeting LogService. Only the
						// reply path logs.
						info.put("operationType",
								17);
						info.put("operationContent", "发布课程评论");
						info.put("title", title);
						info.put("courseID", mStoreCourse.getId());
						Date date = Calendar.getInstance().getTime();
						info.put("operationDate", date);
						info.put("comment", _comment);
						 Intent log = new Intent(getBaseContext(), LogService.class);
						log.setAction("17");
						log.putExtra("map", info);
						 sendBroadcast(log);

						ManagerFactory
								.managerFactory()
								.commentManager()
								.requestReplyComment(
										mStoreCourse.getCourse().getId(),
										mComment.getId(), _comment,
										mCommentManagerCallback);
					}
				}
			}
		});

		// 初始化数据
		mStoreCourse = getCourse(getIntent().getStringExtra(IntentKeyCourseID));
		mComment = (Comment) getIntent().getParcelableExtra(
				"CommentComposeActivityCommentObject");

		// 设置课程名title
		mHeadTextView.setText(mStoreCourse.getCourse().getTitle());

		// 设置titlebar title
		if (mComment == null)
		{
			// create comment
			mTitleTextView
					.setText(R.string.comment_compose_create_activity_title);
		} else
		{
			// reply comment
			mTitleTextView
					.setText(R.string.comment_compose_reply_activity_title);
		}
		// 延迟模拟一次点击，让输入框获得焦点并弹出输入法
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mCommentComposeEditText.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
						0, 0, 0));
				mCommentComposeEditText.dispatchTouchEvent(MotionEvent.obtain(
						SystemClock.uptimeMillis(),
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0,
						0, 0));
			}
		}, 200);

	}

	protected void onDestroy()
	{
		super.onDestroy();

	}

	protected void onRestart()
	{
		super.onRestart();
	}

	/**
	 * clearAnimation cancels any running fade. A fade-in starts only from INVISIBLE, and its
	 * listener makes the views visible when it begins.
	 */
	private void showProgressView()
	{
		mMainProgressBarLayout.clearAnimation();

		if (mMainProgressBarLayout.getVisibility() == View.INVISIBLE)
		{
			// show
			Animation _animation = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in);
			_animation.setAnimationListener(new ProgressViewAnimationListener(
					true));
			mMainProgressBarLayout.startAnimation(_animation);
		}
	}

	/**
	 * A fade-out runs only from VISIBLE; the views become INVISIBLE when it ends.
	 */
	private void hideProgressView()
	{
		mMainProgressBarLayout.clearAnimation();

		if (mMainProgressBarLayout.getVisibility() == View.VISIBLE)
		{
			// hide
			Animation _animation = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out);
			_animation.setAnimationListener(new ProgressViewAnimationListener(
					false));
			mMainProgressBarLayout.startAnimation(_animation);
		}
	}

	/**
	 * Only the create and reply results are handled here; the other callbacks do nothing on this
	 * screen.
	 */
	private CommentManager.CommentManagerCallback mCommentManagerCallback = new CommentManager.CommentManagerCallback()
	{

		@Override
		public void onCommentsCountRequestFinish(int commentsCount)
		{
		}

		public void onCommentsCountRequestFail(String message)
		{
		}

		@Override
		public void onCommentsRequestFinish(
				ArrayList<Comment> storeCourseCommentArray, int storeCoursePosition)
		{
		}

		public void onCommentsRequestFail(String message)
		{
		}

		@Override
		public void onCommentCreateRequestFinish(Comment comment)
		{
			// The new comment is returned under the same key used for the incoming extra, so the
			// caller reads it back with that key.
			Intent i = new Intent();
			i.putExtra("CommentComposeActivityCommentObject", comment);
			CommentComposeActivity.this.setResult(RESULT_OK, i);

			hideProgressView();
			finish();
		}

		// On failure the overlay is hidden and the typed text is kept, so the user can send again.
		@Override
		public void onCommentCreateRequestFail(String message)
		{
			hideProgressView();

		}

		@Override
		public void onCommentDeleteRequestFinish(String commentId)
		{
		}

		@Override
		public void onCommentDeleteRequestFail(String message)
		{
		}

		@Override
		public void onCommentsReplyRequestFinish(
				ArrayList<Comment> storeCourseCommentReplyArray)
		{
		}

		@Override
		public void onCommentsReplyRequestFail(String message)
		{
		}

		@Override
		public void onCommentReplyRequestFinish(Comment comment)
		{
			Intent i = new Intent();
			i.putExtra("CommentComposeActivityCommentObject", comment);
			CommentComposeActivity.this.setResult(RESULT_OK, i);

			hideProgressView();
			finish();
		}

		@Override
		public void onCommentReplyRequestFail(String message)
		{
			hideProgressView();
		}

		@Override
		public void onCommentsUserRequestFinish(
				ArrayList<Comment> storeCourseCommentArray)
		{
		}

		@Override
		public void onCommentsUserRequestFail(String message)
		{
		}
	};

	/**
	 * Shows the views when a fade-in starts so it is visible, and hides them only when a fade-out
	 * ends so it can play out.
	 */
	private class ProgressViewAnimationListener implements Animation.AnimationListener
	{
		boolean mIsShow;

		ProgressViewAnimationListener(boolean isShow)
		{
			super();
			mIsShow = isShow;
		}

		public void onAnimationEnd(Animation animation)
		{

			if (mIsShow == false)
			{
				mMainProgressBar.setVisibility(View.INVISIBLE);
				mMainProgressBarLayout.setVisibility(View.INVISIBLE);
			}
		}

		public void onAnimationRepeat(Animation animation)
		{
		}

		public void onAnimationStart(Animation animation)
		{
			if (mIsShow == true)
			{
				mMainProgressBar.setVisibility(View.VISIBLE);
				mMainProgressBarLayout.setVisibility(View.VISIBLE);
			}
		}
	}

}

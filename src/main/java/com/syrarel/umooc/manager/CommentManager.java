/*
 * Passes comment operations for a course to one CommentLoader and relays each loader result to the
 * caller: listing a page, counting, loading replies, listing a user's comments, creating, replying
 * and deleting. Every request first stores the caller's callback in a single shared field,
 * replacing the previous one. It then calls checkCommentLoader, which builds the loader with the
 * account's token, user id and name on first use and otherwise calls cancel() on it. Results come
 * back through mCommentLoaderCallback, which forwards each one to whatever callback is stored at
 * that moment, so the most recent request's callback receives every result.
 */
package com.syrarel.umooc.manager;

import android.content.Context;

import com.syrarel.umooc.courseparse.Comment;
import com.syrarel.umooc.loader.CommentLoader;

import java.util.ArrayList;

import org.json.JSONException;

public class CommentManager {
	private Context mContext;
	private CommentLoader mCommentLoader;
	private CommentManagerCallback mCommentManagerCallback;
	/**
	 * Each operation has a Finish/Fail pair; exactly which one fires, and when, is decided by
	 * CommentLoader.
	 */
	public interface CommentManagerCallback {
		public void onCommentsCountRequestFinish(int countNumber);
		public void onCommentsCountRequestFail (String errorMsg);
		
		/**
		 * countNumber arrives alongside the page of comments, so a list screen can show a total
		 * without a separate count request.
		 */
		public void onCommentsRequestFinish(
				ArrayList<Comment> comments, int countNumber);
		public void onCommentsRequestFail(String errorMsg);


		public void onCommentCreateRequestFinish(Comment comment);
		public void onCommentCreateRequestFail(String errorMsg);

		public void onCommentDeleteRequestFinish(String commentId);
		public void onCommentDeleteRequestFail(String errorMsg);

		public void onCommentsReplyRequestFinish(ArrayList<Comment> replies);
		public void onCommentsReplyRequestFail(String errorMsg);

		public void onCommentReplyRequestFinish(Comment comment);
		public void onCommentReplyRequestFail(String errorMsg);
		
		public void onCommentsUserRequestFinish(ArrayList<Comment> comments);
		public void onCommentsUserRequestFail(String errorMsg);
	}
	
	/**
	 * Keeps the application context rather than the caller's, so the loader created later does not
	 * hold on to an Activity.
	 */
	public CommentManager(Context context)
	{
		mContext = context.getApplicationContext();
	}

	/**
	 * All request methods follow the same order: store the callback, prepare the loader, then
	 * start the request; the loader's callback must be in place before the request starts.
	 */
	public void requestComments(String courseId, int page , CommentManagerCallback managerCallback) {
		mCommentManagerCallback = managerCallback;
		checkCommentLoader();
		mCommentLoader.requestComments(courseId, page);
	}
	public void requestCommentsCount(String courseId , CommentManagerCallback managerCallback) {
		mCommentManagerCallback = managerCallback;
		checkCommentLoader();
		mCommentLoader.requestCommentsCount(courseId);
	}
	public void requestReplyComments(String commentId ,CommentManagerCallback managerCallback) {
		mCommentManagerCallback = managerCallback;
		checkCommentLoader();
		mCommentLoader.requestReplyComments(commentId);
	}
	public void requestUserComments(String courseId , int page ,CommentManagerCallback managerCallback) {
		mCommentManagerCallback = managerCallback;
		checkCommentLoader();
		mCommentLoader.requestUserComments(courseId, page);
	}
	
	/**
	 * Both create and reply call loader methods that declare JSONException; it is printed here and
	 * no callback method is invoked for it.
	 */
	public void requestCreateComment(String courseId, String content ,CommentManagerCallback managerCallback) {
		mCommentManagerCallback = managerCallback;
		checkCommentLoader();
		try {
			mCommentLoader.requestCreateComment(courseId, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void requestReplyComment(String courseId , String commentId, String content ,CommentManagerCallback managerCallback){
		mCommentManagerCallback = managerCallback;
		checkCommentLoader();
		try {
			mCommentLoader.requestReplyComment(courseId, commentId, content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void requestDeleteComment(String commentId, CommentManagerCallback managerCallback) {
		mCommentManagerCallback = managerCallback;
		checkCommentLoader();
		mCommentLoader.requestDeleteComment(commentId);
	}

	/**
	 * Token, user id and name are copied into the loader only when it is created, so later calls
	 * reuse those values even if the account changes.
	 */
	private void checkCommentLoader() {
		if (mCommentLoader == null) {
			mCommentLoader = new CommentLoader(mContext);
			AccountManager accountManager = ManagerFactory.managerFactory()
					.accountManager();
			mCommentLoader.setToken(accountManager.getToken());
			// Appending "" turns the numeric user id into the string form the loader setter takes.
			mCommentLoader.setUserId(accountManager.getUserId() + "");
			mCommentLoader.setUserName(accountManager.getUserName());
			mCommentLoader.setCommentLoaderCallback(mCommentLoaderCallback);
		}else {
			// An existing loader is cancelled before the new request, so a reused loader does not
			// carry an earlier request into the next one.
			mCommentLoader.cancel();
		}
	}

	/**
	 * Created once with the manager and reads mCommentManagerCallback when each result arrives,
	 * not when the request was made; the null check covers a result arriving before any callback
	 * was stored.
	 */
	private CommentLoader.CommentLoaderCallback mCommentLoaderCallback = new CommentLoader.CommentLoaderCallback() {
		@Override
		public void onCommentsCountRequestFinish(int countNumber) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentsCountRequestFinish(countNumber);
			}
		}

		@Override
		public void onCommentsCountRequestFail(String errorMsg) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentsCountRequestFail(errorMsg);
			}
		}

		@Override
		public void onCommentsRequestFinish(
				ArrayList<Comment> comments, int countNumber) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentsRequestFinish(comments, countNumber);
			}
		}

		@Override
		public void onCommentsRequestFail(String errorMsg) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentsRequestFail(errorMsg);
			}
		}

		@Override
		public void onCommentCreateRequestFinish(Comment comment) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentCreateRequestFinish(comment);
			}
		}

		@Override
		public void onCommentCreateRequestFail(String errorMsg) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentCreateRequestFail(errorMsg);
			}
		}

		@Override
		public void onCommentDeleteRequestFinish(String commentId) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentDeleteRequestFinish(commentId);
			}
		}

		@Override
		public void onCommentDeleteRequestFail(String errorMsg) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentDeleteRequestFail(errorMsg);
			}
		}

		@Override
		public void onCommentsReplyRequestFinish(ArrayList<Comment> replies) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentsReplyRequestFinish(replies);
			}
		}

		@Override
		public void onCommentsReplyRequestFail(String errorMsg) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentsReplyRequestFail(errorMsg);
			}
		}

		@Override
		public void onCommentReplyRequestFinish(Comment comment) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentReplyRequestFinish(comment);
			}
		}

		@Override
		public void onCommentReplyRequestFail(String errorMsg) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentReplyRequestFail(errorMsg);
			}
		}
		
		@Override
		public void onCommentsUserRequestFinish(ArrayList<Comment> comments) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentsUserRequestFinish(comments);
			}
		}

		@Override
		public void onCommentsUserRequestFail(String errorMsg) {
			if (mCommentManagerCallback!=null) {
				mCommentManagerCallback.onCommentsUserRequestFail(errorMsg);
			}
		}
	};
}

/*
 * Sends comment requests for a course to the backend and turns the JSON answers into Comment
 * objects: a paged list, replies to a comment, one user's comments, a count, create, reply and
 * delete. Each request method records its type and ids in fields, builds the URL and calls a
 * BaseLoader execute method. handleResponse parses the body into mComments, mComment or mCount;
 * handleSucceed reads those fields to choose the Finish or Fail callback, and both it and
 * handleFail clear them afterwards. Since all requests share these fields, one loader carries one
 * request at a time, and a second call before the callback overwrites the type.
 */
package com.syrarel.umooc.loader;

import android.content.Context;

import com.syrarel.umooc.courseparse.Comment;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentLoader extends BaseLoader {

	/**
	 * Request kinds; mCommentLoaderRequestType picks the branch in handleResponse, handleSucceed
	 * and handleFail.
	 */
	private static final int COMMENT_LOADER_REQUEST_TYPE_LIST = 0;
	private static final int COMMENT_LOADER_REQUEST_TYPE_REPLY_LIST = 1;
	private static final int COMMENT_LOADER_REQUEST_TYPE_USER_LIST = 2;
	private static final int COMMENT_LOADER_REQUEST_TYPE_CREATE = 3;
	private static final int COMMENT_LOADER_REQUEST_TYPE_REPLY = 4;
	private static final int COMMENT_LOADER_REQUEST_TYPE_DELETE = 5;
	private static final int COMMENT_LOADER_REQUEST_TYPE_LIST_COUNT = 6;
	private int mCommentLoaderRequestType;
	
	/**
	 * The first %s is always BACKEND_SERVICE_HOST; host "h", course "c1", page 2 gives
	 * "h/course/comments/c1/2?role=9". The count and delete patterns are identical and differ only
	 * in whether a course id or a comment id fills them.
	 */
	private static final String COMMENT_LOADER_LIST_FORMAT = "%s/course/comments/%s/%d?role=9";
	private static final String COMMENT_LOADER_REPLY_LIST_FORMAT = "%s/course/comments/replies/%s/?role=9";
	private static final String COMMENT_LOADER_COUNT_FORMAT = "%s/course/comments/%s?role=9";
	/**
	 * Course id, then mUserId, then page; setUserId must be called first, since a null id is
	 * formatted as the text null.
	 */
	private static final String COMMENT_LOADER_USER_LIST_FORMAT = "%s/course/comments/%s/%s/%d?role=9";
	/**
	 * Shared by create and reply; a reply differs only by the parentid field in the body.
	 */
	private static final String COMMENT_LOADER_CREATE_FORMAT = "%s/course/comments/%s/%s?role=9";
	private static final String COMMENT_LOADER_DELETE_FORMAT = "%s/course/comments/%s?role=9";
	
	/**
	 * When null, the handlers neither parse the response nor clear the request fields.
	 */
	private CommentLoaderCallback mCommentLoaderCallback;
	
	private String mCourseId;
	private String mCommentId;
	private String mUserId;
	private String mUserName;
	private ArrayList<Comment> mComments;
	private Comment mComment;
	/**
	 * Holds "total" from a list response or "count" from a count response.
	 */
	private int mCount;
	
	public interface CommentLoaderCallback {
		public void onCommentsRequestFinish(ArrayList<Comment> comments, int count);
		public void onCommentsRequestFail(String message);
		public void onCommentsReplyRequestFinish(ArrayList<Comment> comments);
		public void onCommentsReplyRequestFail(String message);
		public void onCommentsCountRequestFinish(int count);
		public void onCommentsCountRequestFail(String message);
		public void onCommentsUserRequestFinish(ArrayList<Comment> comments);
		public void onCommentsUserRequestFail(String message);
		public void onCommentCreateRequestFinish(Comment comment);
		public void onCommentCreateRequestFail(String message);
		public void onCommentReplyRequestFinish(Comment comment);
		public void onCommentReplyRequestFail(String message);
		public void onCommentDeleteRequestFinish(String commentId);
		public void onCommentDeleteRequestFail(String message);
	}

	public CommentLoader(Context context) {
		super(context);
		
	}
	
	public void setCommentLoaderCallback(CommentLoaderCallback callback) {
		
		mCommentLoaderCallback = callback;
	}
	
	public void setUserId(String userId) {
		
		mUserId = userId;
	}
	
	public String getUserId() {
		
		return mUserId;
	}
	
	public void setUserName(String userName) {
		
		mUserName = userName;
	}
	
	public String getUserName() {
		
		return mUserName;
	}
	
	public void requestComments(String courseId, int page) {

		mCommentLoaderRequestType = COMMENT_LOADER_REQUEST_TYPE_LIST;
		mCourseId = courseId;
		// Cleared so that a list left from an earlier request cannot be reported if this response
		// yields nothing.
		mComments = null;
		setUrl(String.format(COMMENT_LOADER_LIST_FORMAT, BACKEND_SERVICE_HOST, courseId, page));
		executeGet();
	}

	public void requestReplyComments(String commentId) {

		mCommentLoaderRequestType = COMMENT_LOADER_REQUEST_TYPE_REPLY_LIST;
		mCommentId = commentId;
		mComments = null;
		setUrl(String.format(COMMENT_LOADER_REPLY_LIST_FORMAT, BACKEND_SERVICE_HOST, commentId));
		executeGet();
	}
	
	public void requestCommentsCount(String courseId) {

		mCommentLoaderRequestType = COMMENT_LOADER_REQUEST_TYPE_LIST_COUNT;
		mCourseId = courseId;
		mComment = null;
		setUrl(String.format(COMMENT_LOADER_COUNT_FORMAT, BACKEND_SERVICE_HOST, courseId));
		executeGet();
	}
	
	public void requestUserComments(String courseId, int page) {

		mCommentLoaderRequestType = COMMENT_LOADER_REQUEST_TYPE_USER_LIST;
		mCourseId = courseId;
		mComments = null;
		setUrl(String.format(COMMENT_LOADER_USER_LIST_FORMAT, BACKEND_SERVICE_HOST, courseId, mUserId, page));
		executeGet();
	}
	
	public void requestCreateComment(String courseId, String commentContent) throws JSONException {

		mCommentLoaderRequestType = COMMENT_LOADER_REQUEST_TYPE_CREATE;
		mCourseId = courseId;
		setUrl(String.format(COMMENT_LOADER_CREATE_FORMAT, BACKEND_SERVICE_HOST, mCourseId, mUserId));
		
		// Body is {"username": mUserName, "text": content}; org.json drops a key whose value is
		// put as null, so an unset user name omits the field.
		JSONObject commentObj = new JSONObject();
		commentObj.put("username", mUserName);
		commentObj.put("text", commentContent);
		String commentObjString = commentObj.toString();
		executePost(commentObjString);
	}
	
	public void requestReplyComment(String courseId, String commentId, String commentContent) throws JSONException {

		mCommentLoaderRequestType = COMMENT_LOADER_REQUEST_TYPE_REPLY;
		mCourseId = courseId;
		mCommentId = commentId;
		setUrl(String.format(COMMENT_LOADER_CREATE_FORMAT, BACKEND_SERVICE_HOST, mCourseId, mUserId));
		
		JSONObject commentObj = new JSONObject();
		commentObj.put("username", mUserName);
		commentObj.put("text", commentContent);
		// Links the new comment to the one it answers; the URL is the same as for a new comment.
		commentObj.put("parentid", commentId);
		String commentObjString = commentObj.toString();
		executePost(commentObjString);
	}
	
	/**
	 * Nothing is parsed for a delete; success is reported with the id stored here.
	 */
	public void requestDeleteComment(String commentId) {		

		mCommentLoaderRequestType = COMMENT_LOADER_REQUEST_TYPE_DELETE;
		mCommentId = commentId;
		setUrl(String.format(COMMENT_LOADER_DELETE_FORMAT, BACKEND_SERVICE_HOST, mCommentId));
	    executeDelete();
	}

	@Override
	public boolean handleResponse(String repsonse) {

		if (mCommentLoaderCallback != null) {
			if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_LIST) {
			    try {
					// An empty body skips parsing; mComments stays null, so handleSucceed reports
					// onCommentsRequestFail.
					if (repsonse == null || repsonse.equals("")) {
						
						return true;
					}

					JSONObject commentsJsonObject = new JSONObject(repsonse);
					// getJSONArray throws when "comments" is missing; the catch below leaves
					// mComments null, so the request is reported as failed even if the total was
					// read.
					mCount = commentsJsonObject.getInt("total");
					JSONArray commentsJsonArray= commentsJsonObject.getJSONArray("comments");
					if (commentsJsonArray != null) {
						mComments = parseCommentsData(commentsJsonArray);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_REPLY_LIST) {
			    try {
					if (repsonse == null || repsonse.equals("")) {
						
						return true;
					}

					// Reply lists arrive as a bare array, unlike the paged course list, which is
					// wrapped in an object with a total.
					JSONArray commentsJsonArray= new JSONArray(repsonse);
					mComments = parseCommentsData(commentsJsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_USER_LIST) {
			    try {
					if (repsonse == null || repsonse.equals("")) {
						
						return true;
					}

					JSONArray commentsJsonArray= new JSONArray(repsonse);
					mComments = parseCommentsData(commentsJsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_CREATE) {
			    try {
					if (repsonse == null || repsonse.equals("")) {
						
						return true;
					}

					JSONObject commentJson = new JSONObject(repsonse);
					mComment = parseCommentData(commentJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_REPLY) {
			    try {
					if (repsonse == null || repsonse.equals("")) {
						
						return true;
					}

					JSONObject commentJson = new JSONObject(repsonse);
					mComment = parseCommentData(commentJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_DELETE) {
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_LIST_COUNT) {
			    try {
					if (repsonse == null || repsonse.equals("")) {
						
						return true;
					}

					JSONObject commentsJsonObject = new JSONObject(repsonse);
					// The count endpoint uses the key "count", not "total" as in the list
					// response.
					mCount = commentsJsonObject.getInt("count");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns true in every case, parse errors included; a failed parse shows up only as a
		// null field in handleSucceed.
		return true;
	}

	@Override
	public void handleSucceed() {

		if (mCommentLoaderCallback != null) {
			if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_LIST) {
				// Example: a response with total 12 and three comments gives
				// onCommentsRequestFinish(list of 3, 12); an empty body or a bad element gives
				// onCommentsRequestFail(null).
				if (mComments != null) {
					mCommentLoaderCallback.onCommentsRequestFinish(mComments, mCount);
				} else {
					mCommentLoaderCallback.onCommentsRequestFail(null);
				}

				// Cleared after the callback so the next request starts without this one's data.
				mCourseId = null;
				mComments = null;
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_REPLY_LIST) {
				if (mComments != null) {
					mCommentLoaderCallback.onCommentsReplyRequestFinish(mComments);
				} else {
					mCommentLoaderCallback.onCommentsReplyRequestFail(null);
				}

				mCommentId = null;
				mComments = null;
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_USER_LIST) {
				if (mComments != null) {
					mCommentLoaderCallback.onCommentsUserRequestFinish(mComments);
				} else {
					mCommentLoaderCallback.onCommentsUserRequestFail(null);
				}

				mCourseId = null;
				mComments = null;
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_CREATE) {
				if (mComment != null) {
					mCommentLoaderCallback.onCommentCreateRequestFinish(mComment);
				} else {
					mCommentLoaderCallback.onCommentCreateRequestFail(null);
				}

				mCourseId = null;
				mComment = null;
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_REPLY) {
				if (mComment != null) {
					mCommentLoaderCallback.onCommentReplyRequestFinish(mComment);
				} else {
					mCommentLoaderCallback.onCommentReplyRequestFail(null);
				}

				mCourseId = null;
				mCommentId = null;
				mComment = null;
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_DELETE) {
				// Delete success rests only on the id passed to requestDeleteComment, not on the
				// response body.
				if (mCommentId != null) {
					mCommentLoaderCallback.onCommentDeleteRequestFinish(mCommentId);
				} else {
					mCommentLoaderCallback.onCommentDeleteRequestFail(null);
				}

				mCommentId = null;
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_LIST_COUNT) {
				// Reported without a check, using whatever mCount holds; it is set back to 0
				// afterwards.
				mCommentLoaderCallback.onCommentsCountRequestFinish(mCount);

				mCourseId = null;
				mCount = 0;
			}
		}
	}

	@Override
	public void handleCancel() {
		
	}
	
	@Override
	public void handleFail() {

		// Every request kind reports its Fail callback with a null message and clears the same
		// fields as the success path.
		if (mCommentLoaderCallback != null) {
			if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_LIST) {
				mCommentLoaderCallback.onCommentsRequestFail(null);

				mCourseId = null;
				mComments = null;
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_REPLY_LIST) {
				mCommentLoaderCallback.onCommentsReplyRequestFail(null);

				mCommentId = null;
				mComments = null;
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_USER_LIST) {
				mCommentLoaderCallback.onCommentsUserRequestFail(null);

				mCourseId = null;
				mComments = null;
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_CREATE) {
				mCommentLoaderCallback.onCommentCreateRequestFail(null);

				mCourseId = null;
				mComment = null;
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_REPLY) {
				mCommentLoaderCallback.onCommentReplyRequestFail(null);

				mCourseId = null;
				mComment = null;
				mCommentId = null;
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_DELETE) {
				mCommentLoaderCallback.onCommentDeleteRequestFail(null);
				
				mCommentId = null;
			} else if (mCommentLoaderRequestType == COMMENT_LOADER_REQUEST_TYPE_LIST_COUNT) {
				mCommentLoaderCallback.onCommentsCountRequestFail(null);

				mCourseId = null;
				mCount = 0;
			}
		}
	}
	
	@Override
	public void handleDestroy() {
		
	}
	
	/**
	 * Keeps the array order; a single bad element throws, and handleResponse's catch then drops
	 * the whole list.
	 */
	private ArrayList<Comment> parseCommentsData(JSONArray commentsData) throws JSONException {
		
		ArrayList<Comment> comments = new ArrayList<Comment>();
		
		for (int commentIndex = 0; commentIndex < commentsData.length(); commentIndex++) {
			JSONObject commentData = (JSONObject)commentsData.getJSONObject(commentIndex);
			Comment comment = parseCommentData(commentData);
			
			comments.add(comment);
		}
		
		return comments;
	}
	
	private Comment parseCommentData(JSONObject commentData) throws JSONException {

		// toString accepts a numeric or a string id; "text", "username", "userid" and "date" are
		// cast to String, and get throws JSONException when a key is missing.
		String id = commentData.get("id").toString();
		String content = (String)commentData.get("text");
		try {
			// Re-decodes the text's bytes in the platform default charset as UTF-8.
			content = new String(content.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String userName = (String)commentData.get("username");
		String userId = (String)commentData.get("userid");
		String dateString = (String)commentData.get("date");
		int replyCount = 0;
		// "sub_num" is optional and defaults to 0; a number or a numeric string both work through
		// toString, while non-numeric text throws NumberFormatException.
		if (commentData.has("sub_num")) {
			replyCount = Integer.valueOf(commentData.get("sub_num").toString());
		}
		
		Comment comment = new Comment();
		comment.setId(id);
		comment.setContent(content);
		// The course id comes from the loader's field, not the JSON; reply-list requests do not
		// set it.
		comment.setCourseId(mCourseId);
		comment.setReplyCount(replyCount);
		comment.setUserId(userId);
		comment.setUserName(userName);
		
		// Expects "yyyy-MM-dd HH:mm:ss"; a date in any other form is logged and stored as null,
		// and the comment is still returned.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
		    date = dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        comment.setDate(date);

        return comment;
	}
}

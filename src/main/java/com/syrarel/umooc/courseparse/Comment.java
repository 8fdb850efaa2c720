package com.syrarel.umooc.courseparse;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String courseId;
	private String userId;
	private String userName;
	private Date date;
	private int replyCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}
}

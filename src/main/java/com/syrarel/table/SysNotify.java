/*
 * A mutable bean for one stored notice with no logic of its own. Read state is kept in readed and
 * can be changed after storage through setReaded. Unlike ClassUser and UserInfo it does not
 * implement Serializable, so it cannot travel in an Intent as a Serializable extra.
 */
package com.syrarel.table;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * A stored push notice, persisted by xUtils DbUtils in table m_sysnotify_tab.
 */
@Table(name = "m_sysnotify_tab")
public class SysNotify {
	/**
	 * This is an int key without NoAutoIncrement, so xUtils lets the database assign it on insert.
	 */
	@Id(column = "id")
	private int id;
	private String title;
	private String content;
	private String contentID;
	private String openUrl;
	private int type;
	private int operation;
	/**
	 * createTime is a raw long and notifyDate a Date; nothing here keeps the two in step, so each
	 * must be set on its own.
	 */
	private long createTime;
	private Date notifyDate;
	/**
	 * A boolean field defaults to false, so a newly built notice starts unread until
	 * setReaded(true) is called.
	 */
	private boolean readed;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public String getOpenUrl() {
		return openUrl;
	}

	public void setOpenUrl(String openUrl) {
		this.openUrl = openUrl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public Date getNotifyDate() {
		return notifyDate;
	}

	public void setNotifyDate(Date notifyDate) {
		this.notifyDate = notifyDate;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}
}

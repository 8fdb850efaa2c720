/*
 * Persists one file download, with its source URL, target path, status code and byte counts, as a
 * row in a database named after the logged-in account. Each status setter changes the code and
 * writes the row at once through saveOrUpdate, so the stored state follows every transition. The
 * codes are 0 for error, 1 for success, 2 for in progress and 3 for paused.
 */
package com.syrarel.umooc.model.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.core.Session;
import com.syrarel.umooc.LEIApplication;

import java.io.File;
import java.io.Serializable;
import java.util.List;

@Table(name="f_download_tab")
public class DownloadModel implements Serializable{

	@Id
	public int id;
	public String downloadUrl;
	public String localFile;
	public int status;
	public long totalFileSize;
	public long writeFileSize;

	public DownloadModel() {
		super();
	}

	public DownloadModel(String downloadUrl, String localFile) {
		this.downloadUrl = downloadUrl;
		this.localFile = localFile;
	}

	/**
	 * 保存或者更新
	 * */
	public void  saveOrUpdate() throws DbException,NullPointerException{
		// Every database call first requires a logged-in account; without one it throws before
		// touching storage, and setters that call this pass that exception on.
		if(Session.session().getAccount() == null) throw new NullPointerException();
		DbUtils db = DbUtils.create(LEIApplication.getInstance(), Session.session().getAccount().getLoginName());
		// The library decides between insert and update from the id field, so repeated status
		// changes rewrite the same record.
		db.saveOrUpdate(this);
	}

	/**
	 * 删除
	 * */
	public void delete() throws DbException,NullPointerException{
		if(Session.session().getAccount() == null) throw new NullPointerException();
		DbUtils db = DbUtils.create(LEIApplication.getInstance(), Session.session().getAccount().getLoginName());
		db.delete(this);
	}

	/**
	 * 查找列表
	 * */
	public static List<DownloadModel> findAll() throws DbException,NullPointerException{
		if(Session.session().getAccount() == null) throw new NullPointerException();
		DbUtils db = DbUtils.create(LEIApplication.getInstance(), Session.session().getAccount().getLoginName());
		// Reads the base table only; rows that subclasses keep in their own tables are not
		// included.
		return db.findAll(DownloadModel.class);
	}

	public long getLocalFileSize(){
		// Returns 0 when no path is set or the file does not exist, so a download that has not
		// started reads as empty.
		if(localFile != null && new File(localFile).exists()) {	
			return new File(localFile).length();
		}else {
			return 0;
		}
	}

	public boolean isDownloadSuccessed() {
		return this.status == 1;
	}

	public void setDownloadError() throws DbException {
		status = 0;
		saveOrUpdate();
	}

	public void setDownloadSuccessed() throws DbException {
		status = 1;
		saveOrUpdate();
	}

	public void setDownloadPause() throws DbException {
		status = 3;
		saveOrUpdate();
	}

	public void setDownloadProgress() throws DbException {
		status = 2;
		saveOrUpdate();
	}
}

/*
 * Keeps an append-only history of study records in a separate per-user database, named with the
 * _syncRecordhistory_db suffix, using the same StudyRecord table as SyncRecordDao. Instance
 * caching, the per-user reset and the external-storage constructor follow the same rules as that
 * class. It only inserts rows, and failures are printed and swallowed.
 */
package com.syrarel.umooc.record.dao;

import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.record.table.StudyRecord;

import java.util.List;

public class SyncRecordHistoryDao {

	private DbUtils mDbutils;
	private Context mContext;
	private static SyncRecordHistoryDao mSyncRecordHistoryDao;
	private static Account mAccount;
	
	public static synchronized SyncRecordHistoryDao getInstance(Context context) {
		Account loginAccount = ManagerFactory.managerFactory().accountManager()
				.getAccount();
		// A change of logged-in user ID drops the cached instance, so history is written to the
		// new user's file.
		if (mAccount == null || mAccount.getUserID() != loginAccount.getUserID()) {
			mAccount = loginAccount;
			mSyncRecordHistoryDao = null;
		}

		if (mSyncRecordHistoryDao == null) {
			mSyncRecordHistoryDao = new SyncRecordHistoryDao(context);
		}
		return mSyncRecordHistoryDao;
	}
	
	public static void destroy(){
		mSyncRecordHistoryDao = null;
	}

	private SyncRecordHistoryDao(Context context) {
		this.mContext = context;
		// Login "stu01" gives stu01_syncRecordhistory_db beside the sync-record database in the
		// base directory's .dbs folder.
		String dbName = mAccount.getLoginName();
		mDbutils = DbUtils.create(context,
				LEIApplication.getInstance().getBaseDir() + "/.dbs",
				dbName + "_syncRecordhistory_db");
		try {
			mDbutils.createTableIfNotExist(StudyRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	//学习通知离线数据库操作
	public SyncRecordHistoryDao(Context applicationContext, String loginName) {
		this.mContext = applicationContext;
		String dbName = loginName;
		// Same external-storage folder as SyncRecordDao's matching constructor, with a different
		// file name.
		String path = Environment.getExternalStorageDirectory().toString()+"/syrarel/leistu/"+dbName;
		mDbutils = DbUtils.create(applicationContext, path+"/.dbs", dbName+"_syncRecordhistory_db");
		try {
			mDbutils.createTableIfNotExist(StudyRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void saveSyncRecordHistory(StudyRecord syncRecordHistory) {
		try {
			// save inserts a new row each time, so saving the same record twice adds two history
			// rows.
			mDbutils.save(syncRecordHistory);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void saveSyncRecordsHistory(List<StudyRecord> syncRecordHistory) {
		// A null list is skipped; saveAll inserts every element.
		if (syncRecordHistory != null) {
			try {
				mDbutils.saveAll(syncRecordHistory);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
}

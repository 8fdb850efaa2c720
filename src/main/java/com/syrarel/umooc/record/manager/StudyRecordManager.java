/*
 * Keeps a learner's per-page study records and the queue of records waiting to be sent to the
 * server, backed by three DAOs: study records, pending sync records and sync history. A call to
 * record writes the same progress into the study and pending tables. After an upload succeeds,
 * syncRecordSuccessed moves the sent rows from pending into history.
 */
package com.syrarel.umooc.record.manager;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.syrarel.umooc.manager.BaseManager;
import com.syrarel.umooc.record.dao.StudyRecordDao;
import com.syrarel.umooc.record.dao.SyncRecordDao;
import com.syrarel.umooc.record.dao.SyncRecordHistoryDao;
import com.syrarel.umooc.record.table.StudyRecord;

import java.util.List;

public class StudyRecordManager extends BaseManager {

	private StudyRecordDao mStudyRecordDao;
	private SyncRecordDao mSyncRecordDao;
	private SyncRecordHistoryDao mSyncRecordHistoryDao;

	/**
	 * Uses the shared DAO instances returned by each DAO's getInstance.
	 */
	public StudyRecordManager(Context context) {
		super(context);
		mStudyRecordDao = StudyRecordDao.getInstance(context);
		mSyncRecordDao = SyncRecordDao.getInstance(context);
		mSyncRecordHistoryDao = SyncRecordHistoryDao.getInstance(context);
	}

	/**
	 * Builds new DAO objects bound to the given name instead of the shared instances.
	 */
	public StudyRecordManager(Context context, String name) {
		super(context);
		mStudyRecordDao = new StudyRecordDao(context, name);
		mSyncRecordDao = new SyncRecordDao(context, name);
		mSyncRecordHistoryDao = new SyncRecordHistoryDao(context, name);
	}

	/**
	 * Both rows share one key of course, lesson, chapter and page. If the first write throws
	 * DbException, the pending sync row is not written.
	 */
	public void record(StudyRecord studyRecord, StudyRecord syncRecord)
			throws DbException {
		mStudyRecordDao.saveOrUpdateStudyRecord(studyRecord, false);
		mSyncRecordDao.saveOrUpdateSyncRecord(syncRecord);
	}

	public StudyRecord getStudyRecord(int courseID, int lessonID,
			int chapterID, int pageID) {
		return mStudyRecordDao.getStudyRecord(courseID, lessonID, chapterID,
				pageID);
	}

	/**
	 * Same lookup key as getStudyRecord, but it reads the pending sync table.
	 */
	public StudyRecord getSyncRecord(int courseID, int lessonID, int chapterID,
			int pageID) {
		return mSyncRecordDao.getStudyRecord(courseID, lessonID, chapterID,
				pageID);
	}

	/**
	 * 同步成功
	 * 
	 * @param records
	 */
	public void syncRecordSuccessed(List<StudyRecord> records) {
		// History is saved before the pending rows are deleted, so a sent record is copied into
		// history before it leaves the queue.
		mSyncRecordHistoryDao.saveSyncRecordsHistory(records);
		mSyncRecordDao.deleteSyncSuccessedRecords(records);
	}

	@Override
	public void onDestroy() {
		// Any call on this manager that needs one of these DAOs will fail once they are nulled, so
		// the manager must not be used after onDestroy.
		mStudyRecordDao = null;
		mSyncRecordDao = null;
	}
}

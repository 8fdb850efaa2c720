/*
 * Stores per-page study records in an xUtils SQLite database whose file name is built from a login
 * name. getInstance keeps one shared instance and rebuilds it whenever the logged-in user ID
 * changes; the public two-argument constructor opens a database under external storage for a given
 * login name instead. Lookups filter on course, lesson, section and page IDs.
 * saveOrUpdateSyncRecord upserts one page, then copies the section score and completion state onto
 * every row of that section. Each DbException is printed and swallowed, so callers get null, 0 or
 * an in-memory record rather than an error.
 */
package com.syrarel.umooc.record.dao;

import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.record.table.StudyRecord;

import java.util.List;

public class SyncRecordDao {

	private DbUtils mDbutils;
	private Context mContext;
	private static SyncRecordDao mSyncRecordDao;
	/**
	 * Account the cached instance was built for; the private constructor reads its login name, so
	 * getInstance must assign it before constructing.
	 */
	private static Account mAccount;
	
	public static synchronized SyncRecordDao getInstance(Context context) {
		Account loginAccount = ManagerFactory.managerFactory().accountManager()
				.getAccount();
		// When a different user logs in, the cached dao is discarded, so the next instance opens
		// that user's database file.
		if (mAccount == null || mAccount.getUserID() != loginAccount.getUserID()) {
			mAccount = loginAccount;
			mSyncRecordDao = null;
		}

		if (mSyncRecordDao == null) {
			mSyncRecordDao = new SyncRecordDao(context);
		}
		return mSyncRecordDao;
	}
	
	/**
	 * Clears only the instance and keeps mAccount, so the next getInstance for the same user opens
	 * a fresh one.
	 */
	public static void destroy(){
		mSyncRecordDao = null;
	}

	private SyncRecordDao(Context context) {
		this.mContext = context;
		// Login "stu01" gives the file stu01_syncRecord_db under the application base directory's
		// .dbs folder.
		String dbName = mAccount.getLoginName();
		mDbutils = DbUtils.create(context,
				LEIApplication.getInstance().getBaseDir() + "/.dbs",
				dbName + "_syncRecord_db");
		try {
			mDbutils.createTableIfNotExist(StudyRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	//学习通知离线数据库操作
	public SyncRecordDao(Context applicationContext, String loginName) {
		this.mContext = applicationContext;
		String dbName = loginName;
		// For login "stu01" the database lives in <external storage>/syrarel/leistu/stu01/.dbs,
		// independent of the application base directory.
		String path = Environment.getExternalStorageDirectory().toString()+"/syrarel/leistu/"+dbName;
		mDbutils = DbUtils.create(applicationContext, path+"/.dbs", dbName+"_syncRecord_db");
		try {
			mDbutils.createTableIfNotExist(StudyRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public StudyRecord getStudyRecord(int courseID, int lessonID, int sectionID, int pageID) {
		StudyRecord studyRecord;
		try {
			// orderBy with true sorts by id descending, so the most recently inserted match is
			// returned.
			studyRecord = mDbutils.findFirst(Selector.from(StudyRecord.class)
					.where("courseID","=",courseID)
					.and("lessonID", "=", lessonID)
					.and("sectionID", "=", sectionID)
					.and("pageID", "=", pageID)
					.orderBy("id", true));
			// A missing key inserts a new row through newStudyRecord, so this lookup can write to
			// the database.
			if (studyRecord == null) {
				studyRecord = newStudyRecord(courseID, lessonID, sectionID, pageID);
			}
		} catch (DbException e) {
			e.printStackTrace();
			// On a database error the caller still gets a record with the four IDs set, but it is
			// not stored.
			studyRecord = new StudyRecord();
			studyRecord.setCourseID(courseID);
			studyRecord.setLessonID(lessonID);
			studyRecord.setSectionID(sectionID);
			studyRecord.setPageID(pageID);
		}
		
		return studyRecord;
	}
	
	
	/**
	 * 根据课程ID、小节ID、学习活动ID、页面ID获取所有学习履历
	 * @param cID
	 * @param lID
	 * @param sID
	 * @param pID
	 * @return
	 */
	public List<StudyRecord> findPageStudyRecords(int cID, int lID,int sID, int pID) {
		List<StudyRecord> list = null;
		try {
			// Rows come back in ascending id order, oldest first; the result is null if the query
			// throws.
			list = mDbutils.findAll(Selector.from(StudyRecord.class)
					.where("courseID", "=", cID)
					.and("lessonID", "=", lID)
					.and("sectionID", "=", sID)
					.and("pageID", "=", pID)
					.orderBy("id", false));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * 新建一个学习履历SyncRecord
	 * @param cID
	 * @param lID
	 * @param aID
	 * @param pID
	 * @return
	 */
	public StudyRecord newStudyRecord(int cID, int lID, int aID, int pID) {
		StudyRecord sr = new StudyRecord();
		sr.setCourseID(cID);
		sr.setLessonID(lID);
		sr.setSectionID(aID);
		sr.setPageID(pID);
		// saveSyncRecord swallows failures, so the returned record may not be persisted.
		saveSyncRecord(sr);
		return sr;
	}
	
	/**
	 * 根据课程ID、小节ID、学习活动ID、页面ID获取一个学习履历
	 * @param cID
	 * @param lID
	 * @param aID
	 * @param pID
	 * @return
	 */
	public StudyRecord findStudyRecord(int cID, int lID, int aID, int pID){
		StudyRecord sr;
		try {
			// Unlike getStudyRecord there is no ordering or insert on a miss, and on error the
			// record returned has no IDs set.
			sr = mDbutils.findFirst(Selector.from(StudyRecord.class)
					.where("courseID", "=", cID)
					.and("lessonID", "=", lID)
					.and("sectionID", "=", aID)
					.and("pageID", "=", pID));
		} catch (DbException e) {
			e.printStackTrace();
			sr = new StudyRecord();
		}
		return sr;
	}
	
	public void saveOrUpdateSyncRecords(List<StudyRecord> syncStudyRecords){
		
	}
	
	/**
	 * synchronized only serializes calls to this method on this instance, not the other writers.
	 */
	public synchronized void saveSyncRecord(StudyRecord syncStudyRecord){
		if (syncStudyRecord != null) {
			try {
				mDbutils.save(syncStudyRecord);
				StudyRecord sr = mDbutils.findFirst(Selector.from(StudyRecord.class).orderBy("id", true));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
		
	/**
	 * 保存或更新当前页的学习履历，并把小节成绩和完成状态写入同一小节的所有页
	 * @param syncStudyRecord
	 */
	public void saveOrUpdateSyncRecord(StudyRecord syncStudyRecord) {
		if (syncStudyRecord != null) {
			try {
				int cID = syncStudyRecord.getCourseID();
				int lID = syncStudyRecord.getLessonID();
				int sID = syncStudyRecord.getSectionID();
				int pID = syncStudyRecord.getPageID();
				
				WhereBuilder builder = WhereBuilder
						.b("courseID", "=", cID)
						.and("lessonID", "=", lID)
						.and("sectionID", "=", sID)
						.and("pageID", "=", pID);
				
				if(mDbutils.count(Selector.from(StudyRecord.class).where(builder)) > 0){
					// update rewrites every row matching all four IDs, so duplicate rows for a
					// page all receive the same values.
					mDbutils.update(syncStudyRecord, builder);
				}else{
					mDbutils.save(syncStudyRecord);
				}
				
				// 更新相同小节其他页的成绩
				builder = WhereBuilder
						.b("courseID", "=", cID)
						.and("lessonID", "=", lID)
						.and("sectionID", "=", sID);

				// Raw SQL against s_studyrecord_tab uses the builder's text as the WHERE clause; a
				// score of 80 and complete of 1 are written to every page of the section, the
				// current page included.
				mDbutils.execNonQuery( "update s_studyrecord_tab set sectionScore = "
						+ syncStudyRecord.getSectionScore() + " , sectionComplete = "
						+ syncStudyRecord.getSectionComplete() + " where "
						+ builder.toString());
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 同步成功的数据SyncRecord,根据CourseID删除
	 */
	public void deleteSyncSuccessedRecordByCourseID(int courseID) {
		try {
			// Removes every record of one course, whatever lesson, section or page.
			mDbutils.delete(StudyRecord.class, WhereBuilder.b("courseID", "=", courseID));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 同步成功的数据SyncRecord
	 */
	public void deleteSyncSuccessedRecord() {
		try {
			// Empties the table for this user's database.
			mDbutils.delete(StudyRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteSyncSuccessedRecords(List<StudyRecord> studyrecords){
		try {
			mDbutils.deleteAll(studyrecords);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public List<StudyRecord> findAll() {
		List<StudyRecord> syncStudyRecords = null;
		try {
			syncStudyRecords = mDbutils
					.findAll(StudyRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return syncStudyRecords;

	}
	
	public List<StudyRecord> findByCourseID(int interCourseID) {
		List<StudyRecord> list = null;
		try {
			list = mDbutils.findAll(Selector.from(StudyRecord.class).where("courseID", "=", interCourseID));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
		
	}
	
	/**
	 * 根据interCourseID获得学习记录数量
	 * @param interCourseID
	 * @return
	 */
	public int countSyncRecord(int interCourseID) {
		int count = 0;
		try {
			// The long count is narrowed to int; 0 is returned both for no rows and on error.
			count = (int) mDbutils.count(Selector.from(StudyRecord.class).where("courseID", "=", interCourseID));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
		
	}
	
	/**
	 * 获得全部学习记录数量
	 * @return
	 */
	public int countSyncRecord() {
		int count = 0;
		try {
			count = (int) mDbutils.count(Selector.from(StudyRecord.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
		
	}
	
	/**
	 * 根据ID获得学习记录
	 * @param recordID
	 * @return
	 */
	public StudyRecord findByRecordID(int recordID){
		StudyRecord studyRecord = null;
		try {
			// Looks up by primary key; the result is null if the query throws.
			studyRecord = mDbutils.findById(StudyRecord.class, recordID);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return studyRecord;
		
	}
	
}

/*
 * Keeps learning progress for the logged-in account in a local SQLite database through xUtils
 * DbUtils, with one StudyRecord row per course, lesson, section and page. getInstance shares one
 * instance while the account's user ID stays the same, and builds a new one, opening a database
 * named after the login name, when it changes. Writes go through saveOrUpdateStudyRecord: a local
 * write overwrites the page row and pushes its section totals onto every row of that section,
 * while a server record is merged so that larger times and scores win. Reads return raw records or
 * group them with SQL into LearnProgress maps keyed by course, lesson, section or page ID. Section
 * fields are copied onto each page row, so section-level queries take max() of them rather than
 * sum().
 */
package com.syrarel.umooc.record.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.courseparse.LessonSection;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.record.model.LearnProgress;
import com.syrarel.umooc.record.table.StudyRecord;
import com.syrarel.umooc.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * The maps here are keyed by Integer, so HashMap is used throughout in place of SparseArray, and
 * the lint warning about that is suppressed for the whole class.
 */
@SuppressLint("UseSparseArrays")
public class StudyRecordDao {

	/**
	 * Shared instance returned by getInstance; it is set to null by destroy or when the logged-in
	 * user changes, so the next call opens a new database.
	 */
	private static StudyRecordDao mStudyRecordDao;
	private DbUtils mDbutils;
	private Context mContext;
	/**
	 * Account the shared instance was built for; getInstance compares its user ID with the current
	 * login on every call.
	 */
	private static Account mAccount;

	/**
	 * The current account is read on every call, and a logged-in account is required: the first
	 * call stores it and the constructor reads its login name. For example, logging out user 5 and
	 * in as user 9 makes the next call drop the old instance and open the database of user 9.
	 */
	public static StudyRecordDao getInstance(Context context) {
		Account loginAccout = ManagerFactory.managerFactory().accountManager()
				.getAccount();
		if (mAccount == null || mAccount.getUserID() != loginAccout.getUserID()) {
			mAccount = loginAccout;
			mStudyRecordDao = null;
		}
		if (mStudyRecordDao == null) {
			mStudyRecordDao = new StudyRecordDao(context);
		}
		return mStudyRecordDao;
	}

	/**
	 * Only the instance is cleared and the cached account is kept, so the next getInstance for the
	 * same user builds a fresh instance over the same database file.
	 */
	public static void destroy() {
		mStudyRecordDao = null;
	}

	/**
	 * Relies on getInstance having set mAccount first. The file is "<loginName>_studyrecord_db" in
	 * the ".dbs" folder under the application base directory. A failure to create the table is
	 * only printed, so later calls then meet their own DbException.
	 */
	private StudyRecordDao(Context context) {
		this.mContext = context;
		String dbName = mAccount.getLoginName();
		mDbutils = DbUtils.create(mContext, LEIApplication.getInstance()
				.getBaseDir() + "/.dbs", dbName + "_studyrecord_db");
		try {
			mDbutils.createTableIfNotExist(StudyRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This constructor bypasses the shared instance and the cached account. dbName names both the
	 * directory and the file: "u1" gives ".../syrarel/leistu/u1/.dbs/u1_studyrecord_db" on
	 * external storage.
	 */
	public StudyRecordDao(Context context, String dbName) {
		this.mContext = context;
		String baseDir = Environment.getExternalStorageDirectory().toString()
				+ "/syrarel/leistu/" + dbName;
		mDbutils = DbUtils.create(mContext, baseDir + "/.dbs", dbName
				+ "_studyrecord_db");
		try {
			mDbutils.createTableIfNotExist(StudyRecord.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each record is merged as a server record. A failing record is printed and skipped, and the
	 * rest of the list is still processed.
	 */
	public void saveOrUpdateStudyRecords(List<StudyRecord> studyRecords) {
		for (StudyRecord studyRecord : studyRecords) {
			try {
				saveOrUpdateStudyRecord(studyRecord, true);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存或者更新学习记录
	 * 
	 * @param studyRecord
	 * @param fromServer
	 *            是否为服务器下发的记录
	 */
	public void saveOrUpdateStudyRecord(StudyRecord studyRecord,
			boolean fromServer) throws DbException {
		// A null record is ignored without error. The four IDs form the key of a page row, and
		// both branches below match on all of them.
		if (studyRecord != null) {
			int courseID = studyRecord.getCourseID();
			int lessonID = studyRecord.getLessonID();
			int sectionID = studyRecord.getSectionID();
			int pageID = studyRecord.getPageID();
			WhereBuilder builder = WhereBuilder
					.b("courseID", "=", courseID)
					.and("lessonID", "=", lessonID)
					.and("sectionID", "=", sectionID)
					.and("pageID", "=", pageID);
			// A local write treats the caller's record as current: the page row is updated when
			// its key already exists and inserted otherwise, and then the section fields are
			// spread across the whole section.
			if (!fromServer) {
				long count = mDbutils.count(Selector
						.from(StudyRecord.class).where(builder));
				if (count > 0) {
					mDbutils.update(studyRecord, builder);// 如果存在那么更新
				} else {
					mDbutils.save(studyRecord);// 不存在则新建
				}
				
				
				// 更新该小节所有记录的小节总分、完成状态和学习时间
				builder = WhereBuilder
						.b("courseID", "=", courseID)
						.and("lessonID", "=", lessonID)
						.and("sectionID", "=", sectionID);

				// Every row of the section gets the same section score, completion and time, so
				// any one page row can report the section state. For example, saving page 3 of a
				// section with sectionScore 90 also sets 90 on pages 1 and 2. The where clause is
				// the text form of the three-ID builder.
				String sql = "update s_studyrecord_tab set sectionScore = "
						+ studyRecord.getSectionScore()
						+ " , sectionComplete = "
						+ studyRecord.getSectionComplete()
						+ " , sectionStudyTime = "
						+ studyRecord.getSectionStudyTime() + " where "
						+ builder.toString();
				mDbutils.execNonQuery(sql);
			} else {
				// A server record never replaces a local row outright. With no local row it is
				// stored as is; otherwise the larger or completed values of the two are kept.
				StudyRecord localRecord = mDbutils.findFirst(Selector
						.from(StudyRecord.class).where(builder));
				if (localRecord == null) {
					mDbutils.save(studyRecord);
				} else {
					int time = localRecord.getStudyTime();
					int score = localRecord.getScore();
					int complete = localRecord.getComplete();

					int sectionScore = localRecord.getSectionScore();
					int sectionTime = localRecord.getSectionStudyTime();
					int sectionComplete = localRecord.getSectionComplete();

					String answer = localRecord.getAnswerRecord();
					String video = localRecord.getVideoRecord();
					String record = localRecord.getRecord();
					// The row is rewritten only when the server has more page time, more section
					// time, or completion for a page that is not complete here. With equal times
					// and both pages complete, a server score of 95 over a local 80 is therefore
					// not stored.
					boolean update = false;
					if (studyRecord.getStudyTime() > time
							|| studyRecord.getSectionStudyTime() > sectionTime
							|| (complete == 0 && studyRecord.getComplete() == 1)) {
						update = true;
						// Each time is then raised to the server's value only when that is larger.
						// Example: server page time 200 over local 120, but section time 300 under
						// local 500, stores page time 200 and section time 500.
						time = Math.max(time, studyRecord.getStudyTime());
						sectionTime = Math.max(sectionTime, studyRecord.getSectionStudyTime());
						// Scores only rise, so a lower server score never lowers the stored one.
						if (studyRecord.getScore() > score) {
							score = studyRecord.getScore();
						}
						// Completion set to 1 locally is kept. Any other local value takes the
						// server's, so a server value of 0 can also replace a local value that is
						// not 1.
						if (complete != 1) {
							complete = studyRecord.getComplete();
						}
						if (studyRecord.getSectionScore() > sectionScore) {
							sectionScore = studyRecord.getSectionScore();
						}
						if (sectionComplete != 1) {
							sectionComplete = studyRecord.getSectionComplete();
						}
						// Once the merge runs, the answer, video and record text are replaced
						// wholesale by the server's, even if they are empty there.
						answer = studyRecord.getAnswerRecord();
						video = studyRecord.getVideoRecord();
						record = studyRecord.getRecord();
					}
					if (update) {
						localRecord.setStudyTime(time);
						localRecord.setScore(score);
						localRecord.setComplete(complete);
						localRecord.setSectionScore(sectionScore);
						localRecord.setSectionStudyTime(sectionTime);
						localRecord.setSectionComplete(sectionComplete);
						localRecord.setAnswerRecord(answer);
						localRecord.setVideoRecord(video);
						localRecord.setRecord(record);
						// localRecord was read from the database, so saveOrUpdate writes back to
						// that row and does not add a new one.
						mDbutils.saveOrUpdate(localRecord);
					}
				}
			}
		}
	}

	/**
	 * 根据courseID从数据库获取学习记录列表
	 * 
	 * @param courseID
	 * @return
	 */
	public List<StudyRecord> getStudyRecordsByCourseID(int courseID) {
		List<StudyRecord> studyRecords = null;
		try {
			// Returns null when the query throws. Callers must handle null as well as a list.
			studyRecords = (List<StudyRecord>) mDbutils.findAll(Selector.from(
					StudyRecord.class).where("courseID",
					"=", courseID));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return studyRecords;
	}

	/**
	 * 从数据库获取全部学习记录
	 * 
	 * @return
	 */
	public List<StudyRecord> getStudyRecords() {
		List<StudyRecord> studyRecords = null;
		try {
			studyRecords = (List<StudyRecord>) mDbutils.findAll(Selector
					.from(StudyRecord.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return studyRecords;
	}

	/**
	 * 获取各门课程的总学习进度
	 * 
	 * @return
	 */
	public HashMap<Integer, LearnProgress> getCoursesProgress() {
		// Page values are summed per course, so completePageSize counts completed pages. For
		// example, rows of one course with complete 1, 1, 0 and score 10, 20, 0 give
		// completePageSize 2 and score 30. The map is null on failure and empty when the table has
		// no rows.
		HashMap<Integer, LearnProgress> coursesLearnProgress = null;
		try {
			coursesLearnProgress = new HashMap<Integer, LearnProgress>();
			String sql = "select courseID, sum(score) "
					+ "score, sum(studyTime) studyTime, sum(complete) complete from "
					+ "s_studyrecord_tab group by courseID";
			List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql));
			if (dbModels != null) {
				for (DbModel dbModel : dbModels) {
					int courseID = dbModel.getInt("courseID");
					LearnProgress learnProgress = null;
					// The query groups by courseID, so each course ID arrives once and gets its
					// own LearnProgress.
					if (coursesLearnProgress.containsKey(courseID)) {
						learnProgress = coursesLearnProgress.get(courseID);
					} else {
						learnProgress = new LearnProgress();
						coursesLearnProgress.put(courseID, learnProgress);
					}
					learnProgress.setCompletePageSize(dbModel
							.getInt("complete"));
					learnProgress.setScore(dbModel
							.getInt("score"));
					learnProgress.setStudyTime(dbModel
							.getInt("studyTime"));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			coursesLearnProgress = null;
		}
		return coursesLearnProgress;
	}

	/**
	 * Sums page values per section of one course and keys the map by sectionID alone. Grouping
	 * also splits by lessonID, so if two lessons share a section ID, the later row's values
	 * overwrite the same entry.
	 */
	public HashMap<Integer, LearnProgress> getScormSectionsProgress(int courseID) {
		HashMap<Integer, LearnProgress> sectionsLearnProgress = null;
		try {
			sectionsLearnProgress = new HashMap<Integer, LearnProgress>();
			String sql = "select courseID, lessonID, sectionID, sum(score) "
					+ "score, sum(studyTime) studyTime, sum(complete) complete from "
					+ "s_studyrecord_tab where courseID = ? group by "
					+ "courseID,lessonID,sectionID";
			List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql, courseID));
			if (dbModels != null) {
				for (DbModel dbModel : dbModels) {
					int sectionID = dbModel.getInt("sectionID");
					LearnProgress learnProgress = null;
					if (sectionsLearnProgress.containsKey(sectionID)) {
						learnProgress = sectionsLearnProgress.get(sectionID);
					} else {
						learnProgress = new LearnProgress();
						sectionsLearnProgress.put(sectionID, learnProgress);
					}
					learnProgress.setCompletePageSize(dbModel
							.getInt("complete"));
					learnProgress.setScore(dbModel
							.getInt("score"));
					learnProgress.setStudyTime(dbModel
							.getInt("studyTime"));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			sectionsLearnProgress = null;
		}
		return sectionsLearnProgress;
	}

	/**
	 * 获取各节的总学习进度
	 * 
	 * @param courseID
	 * @return
	 */
	public HashMap<Integer, LearnProgress> getLessonsProgress(int courseID) {
		HashMap<Integer, LearnProgress> lessonsLearnProgress = null;
		try {
			lessonsLearnProgress = new HashMap<Integer, LearnProgress>();
			String sql = "select courseID, lessonID, sum(score) "
					+ "score, sum(studyTime) studyTime, sum(complete) complete from "
					+ "s_studyrecord_tab where courseID = ? group by "
					+ "courseID,lessonID";
			List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql, courseID));
			if (dbModels != null) {
				for (DbModel dbModel : dbModels) {
					int lessonID = dbModel.getInt("lessonID");
					LearnProgress learnProgress = null;
					if (lessonsLearnProgress.containsKey(lessonID)) {
						learnProgress = lessonsLearnProgress.get(lessonID);
					} else {
						learnProgress = new LearnProgress();
						lessonsLearnProgress.put(lessonID, learnProgress);
					}
					learnProgress.setCompletePageSize(dbModel
							.getInt("complete"));
					learnProgress.setScore(dbModel
							.getInt("score"));
					learnProgress.setStudyTime(dbModel
							.getInt("studyTime"));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			lessonsLearnProgress = null;
		}
		return lessonsLearnProgress;
	}

	/**
	 * 获取某节的总学习进度
	 * 
	 * @param courseID
	 * @param lessonID
	 * @return
	 */
	public LearnProgress getLessonProgress(int courseID, int lessonID) {
		try {
			String sql = "select courseID, lessonID, sum(score) "
					+ "score, sum(studyTime) studyTime, sum(complete) complete from "
					+ "s_studyrecord_tab where courseID = ? and "
					+ "lessonID = ? group by "
					+ "courseID,lessonID";
			List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql,
					courseID, lessonID));
			if (dbModels != null) {
				for (DbModel dbModel : dbModels) {
					LearnProgress learnProgress = new LearnProgress();
					learnProgress.setCompletePageSize(dbModel
							.getInt("complete"));
					learnProgress.setScore(dbModel
							.getInt("score"));
					learnProgress.setStudyTime(dbModel
							.getInt("studyTime"));
					return learnProgress;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取各节下的小节的总学习进度
	 * 
	 * @param courseID
	 * @param lessonID
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, LearnProgress> getSectionsProgress(int courseID,
			int lessonID) {
		HashMap<Integer, LearnProgress> sectionsLearnProgress = null;
		try {
			sectionsLearnProgress = new HashMap<Integer, LearnProgress>();
			String sql = "select courseID, lessonID, sectionID, sum(score) "
					+ "score, sum(studyTime) studyTime, sum(complete) complete from "
					+ "s_studyrecord_tab where courseID = ? and "
					+ "lessonID = ? group by "
					+ "courseID,lessonID,sectionID";
			List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql,
					courseID, lessonID));
			if (dbModels != null) {
				for (DbModel dbModel : dbModels) {
					int sectionID = dbModel
							.getInt("sectionID");
					LearnProgress learnProgress = null;
					if (sectionsLearnProgress.containsKey(sectionID)) {
						learnProgress = sectionsLearnProgress.get(sectionID);
					} else {
						learnProgress = new LearnProgress();
						sectionsLearnProgress.put(sectionID, learnProgress);
					}

					learnProgress.setCompletePageSize(dbModel
							.getInt("complete"));
					learnProgress.setScore(dbModel
							.getInt("score"));
					learnProgress.setStudyTime(dbModel
							.getInt("studyTime"));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			sectionsLearnProgress = null;
		}
		return sectionsLearnProgress;
	}

	/**
	 * 获取某小节下的各页的总学习进度
	 * 
	 * @param courseID
	 * @param lessonID
	 * @param sectionID
	 * @return
	 */
	public HashMap<Integer, LearnProgress> getPagesProgress(int courseID,
			int lessonID, int sectionID) {
		HashMap<Integer, LearnProgress> pagesLearnProgress = null;
		try {
			pagesLearnProgress = new HashMap<Integer, LearnProgress>();
			String sql = "select courseID, lessonID, sectionID, pageID, sum(score) "
					+ "score, sum(studyTime) studyTime, sum(complete) complete from "
					+ "s_studyrecord_tab where courseID = ? and "
					+ "lessonID = ? and "
					+ "sectionID = ? group by "
					+ "courseID,lessonID,sectionID,pageID";
			List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql,
					courseID, lessonID, sectionID));
			if (dbModels != null) {
				for (DbModel dbModel : dbModels) {
					int pageID = dbModel.getInt("pageID");
					LearnProgress learnProgress = null;
					if (pagesLearnProgress.containsKey(pageID)) {
						learnProgress = pagesLearnProgress.get(pageID);
					} else {
						learnProgress = new LearnProgress();
						pagesLearnProgress.put(pageID, learnProgress);
					}
					learnProgress.setCompletePageSize(dbModel
							.getInt("complete"));
					learnProgress.setScore(dbModel
							.getInt("score"));
					learnProgress.setStudyTime(dbModel
							.getInt("studyTime"));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			pagesLearnProgress = null;
		}
		return pagesLearnProgress;
	}

	/**
	 * Returns the page row with its section fields replaced by the section aggregates. The result
	 * is never null: a missing row is created, and on DbException an empty StudyRecord is
	 * returned.
	 */
	public StudyRecord getStudyRecord(int courseID, int lessonID,
			int sectionID, int pageID) {
		StudyRecord studyRecord = null;

		try {
			studyRecord = mDbutils.findFirst(Selector
					.from(StudyRecord.class)
					.where("courseID", "=", courseID)
					.and("lessonID", "=", lessonID)
					.and("sectionID", "=", sectionID)
					.and("pageID", "=", pageID));
			// Section totals are read before the insert below. Score counts only once
			// the section is complete: rows with max sectionScore 80 and max sectionComplete 0
			// give score 0.
			String sql = "select CASE "
					+ "when max(sectionComplete) > 0 then max(sectionScore) else 0 end score, "
					+ "max(sectionStudyTime) studyTime, max(sectionComplete) complete from s_studyrecord_tab where "
					+ "courseID = ? and lessonID = ? and sectionID = ? "
					+ "group by courseID,lessonID,sectionID";
			DbModel result = mDbutils.findDbModelFirst(new SqlInfo(sql,
					courseID, lessonID, sectionID));
			// A page with no stored row gets one saved for this page only, so a first visit to a
			// page also writes a row for it.
			if (studyRecord == null) {
				studyRecord = new StudyRecord();
				studyRecord.setCourseID(courseID);
				studyRecord.setLessonID(lessonID);
				studyRecord.setSectionID(sectionID);
				studyRecord.setPageID(pageID);
				mDbutils.save(studyRecord);
			}
			// The aggregate was queried before the insert above, so on the first visit to a
			// section it is null and the section fields keep the values of the new record.
			if (result != null) {
				studyRecord
						.setSectionScore(result
								.getInt("score"));
				studyRecord.setSectionStudyTime(result
						.getInt("studyTime"));
				studyRecord.setSectionComplete(result
						.getInt("complete"));
			}
		} catch (DbException e) {
			e.printStackTrace();
			// The empty record returned on failure is not saved and carries no IDs.
			studyRecord = new StudyRecord();
		}
		return studyRecord;
	}

	/**
	 * Only the record text of the argument is used. It is put onto the stored page row, which
	 * already holds the section aggregates, and that row is saved as a local write, so those
	 * aggregates are written back to every row of the section.
	 */
	public void updateRecord(StudyRecord tempstudyRecord) {
		StudyRecord studyRecord = getStudyRecord(tempstudyRecord.getCourseID(),
				tempstudyRecord.getLessonID(), tempstudyRecord.getSectionID(),
				tempstudyRecord.getPageID());
		if (studyRecord != null) {
			String record = tempstudyRecord.getRecord();
			studyRecord.setRecord(record);
			try {
				this.saveOrUpdateStudyRecord(studyRecord, false);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The course ID arrives as a string and is trimmed and parsed. Any exception in the method,
	 * including a NumberFormatException from that parse, is printed and reported through
	 * MobclickAgent.reportError with the stored context.
	 */
	public void onCourseStructUpdate(StoreCourse storeCourse) {
		try {
			int id = Integer.valueOf(storeCourse.getId().trim());
			List<Lesson> lessons = storeCourse.getCourse().getLessons(); // 最新的课程结构
			List<StudyRecord> records = mDbutils.findAll(Selector.from(
					StudyRecord.class).where(
					"courseID", "=", id)); // 该课程的所有学习记录

			for (StudyRecord studyRecord : records) {
				studyRecord.getLessonID();
				studyRecord.getSectionID();
				studyRecord.getPageID();
				if (lessons != null) {
					for (Lesson lesson : lessons) {
						List<LessonSection> sections = lesson.getSections();
						if (sections != null) {
							for (LessonSection section : sections) {
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(mContext, e);
		}
	}

	/**
	 * 删除某一页的学习记录
	 * 
	 * @param courseID
	 *            课程id
	 * @param lessonID
	 *            节id
	 * @param sectionID
	 *            小节id
	 * @param pageID
	 *            页面id
	 */
	private void deleteStudyRecord(int courseID, int lessonID, int sectionID,
			int pageID) {
		// Deletes every row matching the four-ID page key; a failure is only printed.
		WhereBuilder builder = WhereBuilder
				.b("courseID", "=", courseID)
				.and("lessonID", "=", lessonID)
				.and("sectionID", "=", sectionID)
				.and("pageID", "=", pageID);
		try {
			mDbutils.delete(StudyRecord.class, builder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts every row in the table, across all courses. A failure is printed and returns 0, the
	 * same as an empty table.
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
	 * Only DbException is caught. A null list throws NullPointerException at the size log, before
	 * anything is deleted.
	 */
	public void delStudyRecords(List<StudyRecord> delStudyRecords) {
		try {
			LogUtil.err("size=============" + delStudyRecords.size());
			mDbutils.deleteAll(delStudyRecords);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按小节汇总 获取各门课程的总学习进度
	 * 
	 * @return
	 */
	public HashMap<Integer, LearnProgress> getUCoursesProgress() {
		HashMap<Integer, LearnProgress> coursesLearnProgress = null;
		try {
			coursesLearnProgress = new HashMap<Integer, LearnProgress>();
			// The inner group is courseID and sectionID without lessonID, so rows of equal section
			// IDs in different lessons form one group.
			String sql = "SELECT t.courseID courseID, sum( t.studytime ) studyTime, sum( t.score ) score, sum( t.complete ) complete FROM (SELECT "
					+ "courseID, sectionID"
					+ ", CASE when max(sectionComplete) > 0 then max(sectionScore) else 0 end score, max( sectionStudyTime ) studyTime, max( sectionComplete ) complete FROM s_studyrecord_tab GROUP BY "
					+ "courseID,sectionID"
					+ " ) t GROUP BY t.courseID";
			List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql));
			if (dbModels != null) {
				for (DbModel dbModel : dbModels) {
					int courseID = dbModel.getInt("courseID");
					LearnProgress learnProgress = null;
					if (coursesLearnProgress.containsKey(courseID)) {
						learnProgress = coursesLearnProgress.get(courseID);
					} else {
						learnProgress = new LearnProgress();
						coursesLearnProgress.put(courseID, learnProgress);
					}
					learnProgress.setCompletePageSize(dbModel
							.getInt("complete"));
					learnProgress.setScore(dbModel
							.getInt("score"));
					learnProgress.setStudyTime(dbModel
							.getInt("studyTime"));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			coursesLearnProgress = null;
		}
		return coursesLearnProgress;
	}

	/**
	 * 按章统计 获取各节的总学习进度
	 * 
	 * @param courseID
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, LearnProgress> getMoocLessonsProgress(int courseID) {
		HashMap<Integer, LearnProgress> lessonsLearnProgress = null;
		try {
			lessonsLearnProgress = new HashMap<Integer, LearnProgress>();
			String sql = "SELECT t.courseid courseID, t.lessonid lessonID, sum( t.studytime ) studyTime, sum( t.score ) score, sum( t.complete ) complete FROM (SELECT "
					+ "courseID, lessonID, sectionID, "
					+ "CASE when max(sectionComplete) > 0 then max(sectionScore) else 0 end score, max( sectionStudyTime ) studyTime, max( sectionComplete ) complete FROM s_studyrecord_tab "
					+ "WHERE courseID = ? GROUP BY "
					+ "courseID, lessonID,sectionID"
					+ " ) t GROUP BY t.courseid, t.lessonid";
			List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql,
					courseID));
			if (dbModels != null) {
				for (DbModel dbModel : dbModels) {
					int lessonID = dbModel.getInt("lessonID");
					LearnProgress learnProgress = null;
					if (lessonsLearnProgress.containsKey(lessonID)) {
						learnProgress = lessonsLearnProgress.get(lessonID);
					} else {
						learnProgress = new LearnProgress();
						lessonsLearnProgress.put(lessonID, learnProgress);
					}
					learnProgress.setCompletePageSize(dbModel
							.getInt("complete"));
					learnProgress.setScore(dbModel
							.getInt("score"));
					learnProgress.setStudyTime(dbModel
							.getInt("studyTime"));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			lessonsLearnProgress = null;
		}
		return lessonsLearnProgress;
	}

	/**
	 * 按章统计 获取某节的总学习进度
	 * 
	 * @param courseID
	 * @param lessonId
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public LearnProgress getMoocLessonProgress(int courseID, int lessonId) {
		try {
			String sql = "SELECT t.courseid courseID, t.lessonid lessonID, sum( t.studytime ) studyTime, sum( t.score ) score, sum( t.complete ) complete FROM (SELECT "
					+ "courseID, lessonID, sectionID, "
					+ "CASE when max(sectionComplete) > 0 then max(sectionScore) else 0 end score, max( sectionStudyTime ) studyTime, max( sectionComplete ) complete FROM s_studyrecord_tab "
					+ "WHERE courseID = ? and "
					+ "lessonID=? GROUP BY "
					+ "courseID, lessonID,sectionID"
					+ " ) t GROUP BY t.courseid, t.lessonid";
			List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql,
					courseID, lessonId));
			if (dbModels != null) {
				for (DbModel dbModel : dbModels) {
					LearnProgress learnProgress = new LearnProgress();
					learnProgress.setCompletePageSize(dbModel
							.getInt("complete"));
					learnProgress.setScore(dbModel
							.getInt("score"));
					learnProgress.setStudyTime(dbModel
							.getInt("studyTime"));
					return learnProgress;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Counts completed pages per section of one lesson. Each page is first reduced to its max
	 * completion, then summed per section in Java. For example, pages 1, 2 and 3 of section 7 with
	 * completion 1, 0, 1 give {7=2}. The map is empty rather than null on failure.
	 */
	public HashMap<Integer, Integer> sectionCompletePageSize(int courseID,
			int lessonId) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		try {
			String sql = "select courseID, lessonID, sectionID,pageID"
					+ ", max(complete) complete from "
					+ "s_studyrecord_tab where "
					+ "courseID = ? and "
					+ "lessonID=? "
					+ "group by "
					+ "courseID,lessonID,sectionID,pageID";
			
			List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql,
					courseID, lessonId));
			if (dbModels != null) {
				for (DbModel dbModel : dbModels) {
					int section = dbModel.getInt("sectionID");
					int complete = dbModel
							.getInt("complete");
					// A section's pages arrive as separate rows, so their completion values are
					// added into one entry per section ID.
					if (map.containsKey(section)) {
						map.put(section, map.get(section) + complete);
					} else {
						map.put(section, complete);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * 按小节统计 获取各节下的学习记录小节的总学习进度
	 * 
	 * @param courseID
	 * @param lessonID
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, LearnProgress> getLessonSectionsProgress(
			int courseID, int lessonID) {
		HashMap<Integer, LearnProgress> sectionsLearnProgress = null;
		try {
			sectionsLearnProgress = new HashMap<Integer, LearnProgress>();
			String sql = "select courseID, lessonID, sectionID, "
					+ "CASE when max(sectionComplete) > 0 then max(sectionScore) else 0 end score, max(sectionStudyTime) studyTime, max(sectionComplete) complete from s_studyrecord_tab where "
					+ "courseID = ? and "
					+ "lessonID=? " + "group by "
					+ "courseID,lessonID,sectionID";
			List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql,
					courseID, lessonID));
			if (dbModels != null) {
				for (DbModel dbModel : dbModels) {
					int sectionID = dbModel
							.getInt("sectionID");
					LearnProgress learnProgress = null;
					if (sectionsLearnProgress.containsKey(sectionID)) {
						learnProgress = sectionsLearnProgress.get(sectionID);
					} else {
						learnProgress = new LearnProgress();
						sectionsLearnProgress.put(sectionID, learnProgress);
					}

					learnProgress.setCompletePageSize(dbModel
							.getInt("complete"));
					learnProgress.setScore(dbModel
							.getInt("score"));
					learnProgress.setStudyTime(dbModel
							.getInt("studyTime"));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			sectionsLearnProgress = null;
		}
		return sectionsLearnProgress;
	}


	/**
	 * 按 节 统计 获取各节下的小节的总学习进度
	 * 
	 * @param courseID
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, LearnProgress> getSectionsProgress(int courseID) {
		HashMap<Integer, LearnProgress> sectionsLearnProgress = null;
		try {
			sectionsLearnProgress = new HashMap<Integer, LearnProgress>();
			String sql = "select courseID, lessonID, sectionID, "
					+ "CASE when max(sectionComplete) > 0 then max(sectionScore) else 0 end score, max(sectionStudyTime) studyTime, max(sectionComplete) complete from s_studyrecord_tab "
					+ "where courseID"
					+ " = ? group by courseID,lessonID,sectionID";
			List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql,
					courseID));
			if (dbModels != null) {
				for (DbModel dbModel : dbModels) {
					int sectionID = dbModel
							.getInt("sectionID");
					LearnProgress learnProgress = null;
					if (sectionsLearnProgress.containsKey(sectionID)) {
						learnProgress = sectionsLearnProgress.get(sectionID);
					} else {
						learnProgress = new LearnProgress();
						sectionsLearnProgress.put(sectionID, learnProgress);
					}

					learnProgress.setCompletePageSize(dbModel
							.getInt("complete"));
					learnProgress.setScore(dbModel
							.getInt("score"));
					learnProgress.setStudyTime(dbModel
							.getInt("studyTime"));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			sectionsLearnProgress = null;
		}
		return sectionsLearnProgress;
	}
	
	/**
     * 按小节统计 获取某小节下的各页的总的学习进度
     * 
     * @param courseID
     * @param lessonID
     * @param sectionID
     * @return
     */
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, LearnProgress> getLessonSectionPagesProgress(
            int courseID, int lessonID, int sectionID) {
        HashMap<Integer, LearnProgress> pagesLearnProgress = null;
        try {
            pagesLearnProgress = new HashMap<Integer, LearnProgress>();
            String sql = "select courseID, lessonID, sectionID, pageID"
                    + ", max(score) " + "score, max(studyTime) studyTime, max(complete) "
                    + "complete from s_studyrecord_tab where "
                    + "courseID = ? and "
                    + "lessonID = ? and "
                    + "sectionID = ? group by "
                    + "courseID,lessonID,sectionID,pageID";
            List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql,
                    courseID, lessonID, sectionID));
            if (dbModels != null) {
                for (DbModel dbModel : dbModels) {
                    int pageID = dbModel.getInt("pageID");
                    LearnProgress learnProgress = null;
                    if (pagesLearnProgress.containsKey(pageID)) {
                        learnProgress = pagesLearnProgress.get(pageID);
                    } else {
                        learnProgress = new LearnProgress();
                        pagesLearnProgress.put(pageID, learnProgress);
                    }
                    learnProgress.setCompletePageSize(dbModel
                            .getInt("complete"));
                    learnProgress.setScore(dbModel
                            .getInt("score"));
                    learnProgress.setStudyTime(dbModel
                            .getInt("studyTime"));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
            pagesLearnProgress = null;
        }
        return pagesLearnProgress;
    }
    
    

	/**
	 * 按页统计 获取某节下的各页的总学习进度
	 * 
	 * @param courseID
	 * @param lessonID
	 * @return
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, LearnProgress> getPagesProgress(int courseID,
			int lessonID) {
		HashMap<Integer, LearnProgress> pagesLearnProgress = null;
		try {
			pagesLearnProgress = new HashMap<Integer, LearnProgress>();
			String sql = "select courseID, lessonID, sectionID, pageID"
					+ ", max(score) "
					+ "score, max(studyTime) studyTime, max(complete) complete from s_studyrecord_tab where "
					+ "courseID = ? and "
					+ "lessonID = ? " + "group by "
					+ "courseID,lessonID,sectionID,pageID";

			List<DbModel> dbModels = mDbutils.findDbModelAll(new SqlInfo(sql,
					courseID, lessonID));
			if (dbModels != null) {
				for (DbModel dbModel : dbModels) {
					int pageID = dbModel
							.getInt("pageID");
					LearnProgress learnProgress = null;
					if (pagesLearnProgress.containsKey(pageID)) {
						learnProgress = pagesLearnProgress.get(pageID);
					} else {
						learnProgress = new LearnProgress();
						pagesLearnProgress.put(pageID, learnProgress);
					}
					learnProgress.setCompletePageSize(dbModel
							.getInt("complete"));
					learnProgress.setScore(dbModel
							.getInt("score"));
					learnProgress.setStudyTime(dbModel
							.getInt("studyTime"));
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			pagesLearnProgress = null;
		}
		return pagesLearnProgress;
	}

}

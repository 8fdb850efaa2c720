/*
 * Stores course bookmarks in a per-account SQLite database through xUtils DbUtils, one database
 * file per login name. getInstance keeps one cached instance for the logged-in user and discards
 * it when the user ID changes. The private constructor reads the static mAccount, so getInstance
 * must set that field before building an instance. Bookmarks are keyed by course, lesson, section
 * and page IDs, and a sync column of 0 marks rows not yet synced, which syncBookmark turns into 1.
 */
package com.syrarel.umooc.course.bookmark.dao;

import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.course.bookmark.model.BookMarkModel;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;

import java.util.List;

public class BookmarkDao {

	private DbUtils mDbutils;
	private Context mContext;
	private static BookmarkDao mBookmarkDao;
	private static Account mAccount;

	/**
	 * Returns null when no account is logged in, so callers must check the result before use.
	 */
	public synchronized static BookmarkDao getInstance(Context context) {
		Account account = ManagerFactory.managerFactory().accountManager()
				.getAccount();

		if (account == null)
			return null;
		else if (mAccount == null)
			mAccount = account;
		else if (account.getUserID() != mAccount.getUserID()) {
			// A different user ID drops the cached instance, so the next step opens the new user's
			// database instead of the previous user's.
			mBookmarkDao = null;
			mAccount = account;
		}

		if (mBookmarkDao == null) {
			mBookmarkDao = new BookmarkDao(context);

		}

		return mBookmarkDao;
	}

	/**
	 * Clears only the cached instance; mAccount keeps the last account, so the next getInstance
	 * for the same user simply rebuilds.
	 */
	public static void destroy() {
		mBookmarkDao = null;
	}

	private BookmarkDao(Context context) {
		mContext = context;
		// The file is "<loginName>_course_db" inside the ".dbs" folder of the application base
		// directory.
		String dbName = mAccount.getLoginName();
		mDbutils = DbUtils.create(context,
				LEIApplication.getInstance().getBaseDir() + "/.dbs", dbName
						+ "_course_db");
		try {
			mDbutils.createTableIfNotExist(BookMarkModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds an instance for an explicit database name under external storage, independent of
	 * mAccount and not stored in the cached singleton.
	 */
	public BookmarkDao(Context context, String dbName) {
		mContext = context;
		String userDir = Environment.getExternalStorageDirectory()
				.toString() + "/syrarel/leistu/" + dbName;
		mDbutils = DbUtils.create(context,
				userDir+ "/.dbs", dbName
						+ "_course_db");
		try {
			mDbutils.createTableIfNotExist(BookMarkModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveBookmark(BookMarkModel bookMark) {
		BookMarkModel tmp;
		try {
			// Inserts only when no row has the same four IDs, so a duplicate bookmark is silently
			// ignored; database errors are printed and swallowed.
			tmp = mDbutils.findFirst(Selector.from(BookMarkModel.class)
					.where("courseId", "=", bookMark.getCourseId())
					.and("lessonId", "=", bookMark.getLessonId())
					.and("sectionId", "=", bookMark.getSectionId())
					.and("pageId", "=", bookMark.getPageId()));
			if (tmp == null)
				mDbutils.save(bookMark);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteBookmark(BookMarkModel bookMark) {
		try {
			mDbutils.delete(bookMark);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveBookmarks(List<BookMarkModel> bookMarks) {
		for (BookMarkModel bookMarkModel : bookMarks) {
			saveBookmark(bookMarkModel);
		}
	}

	public List<BookMarkModel> findByCourseId(int courseId) throws DbException {
		return mDbutils.findAll(Selector.from(BookMarkModel.class).where(
				"courseId", "=", courseId));
	}

	public List<BookMarkModel> findAll() throws DbException {
		return mDbutils.findAll(BookMarkModel.class);
	}
	
	/**
	 * Rows with sync 0 are the bookmarks of this course not yet sent.
	 */
	public List<BookMarkModel> findSyncBookmarkByCourseId(int courseId) throws DbException{
		return mDbutils.findAll(Selector.from(BookMarkModel.class).where(
				"courseId", "=", courseId).and("sync","=",0));
	}
	
	//同步完成后设置标记
	public void syncBookmark(List<BookMarkModel> models) throws DbException {
		if(models != null){
			for (BookMarkModel bookMarkModel : models) {
				bookMarkModel.setSync(1);
			}
			// Writes only the sync column for each model; a null list does nothing.
			mDbutils.updateAll(models, "sync");
		}
	}
	
	public List<BookMarkModel> findSyncBookmarkAll() throws DbException{
		return mDbutils.findAll(Selector.from(BookMarkModel.class).where(
				"sync","=",0));
	}

	/**
	 * The last argument is matched against the pageId column.
	 */
	public BookMarkModel findOne(int course,int lesson,int section,int bookmark) throws DbException {
		return mDbutils.findFirst(Selector.from(BookMarkModel.class).where(
				"courseId", "=", course).and("lessonId", "=", lesson).and("sectionId", "=", section).and
				("pageId", "=", bookmark));
	}
}

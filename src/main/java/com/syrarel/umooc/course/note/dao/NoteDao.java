/*
 * Stores course notes in a per-account SQLite database through the xUtils DbUtils helper.
 * getInstance keeps one shared instance for the signed-in account and replaces it when the user id
 * changes. The public constructor opens a database for a given user id and leaves that shared
 * instance alone. Notes are upserted by their course, lesson, section and page ids, and the sync
 * column marks notes that are unsent (0) or sent (1).
 */
package com.syrarel.umooc.course.note.dao;

import android.content.Context;
import android.os.Environment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.course.note.model.NoteModel;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;

import java.util.List;

public class NoteDao {
	private static NoteDao mNoteDao;
	private DbUtils mDbutils;
	private Context mContext;
	/**
	 * The account that the cached instance was opened for.
	 */
	private static Account mAccount;

	/**
	 * Returns null when no account is known. Example: a first call as user A caches A and opens
	 * A's database. A later call as user B drops that instance and opens B's. A call with no
	 * signed-in account returns null but keeps the cache.
	 */
	public static synchronized NoteDao getInstance(Context ctx) {
		Account account = ManagerFactory.managerFactory().accountManager()
				.getAccount();
		if (mAccount == null) {
			mAccount = account;
		} else {
			if (account == null) {
				return null;
			}
			if (account.getUserID() != mAccount.getUserID()) {
				mNoteDao = null;
				mAccount = account;
			}
		}

		// 没有登录账号时无法打开数据库
		if (mAccount == null) {
			return null;
		}
		if (mNoteDao == null) {
			mNoteDao = new NoteDao(ctx);
		}
		return mNoteDao;
	}

	/**
	 * 清空缓存的笔记对象
	 */
	public static void destroy() {
		// The cached account is kept, so the next getInstance for the same user builds a fresh
		// instance.
		if (mNoteDao != null) {
			mNoteDao = null;
		}
	}

	/**
	 * The file is named after the login name, so each account gets its own database under the
	 * app's base directory.
	 */
	private NoteDao(Context context) {
		mContext = context;
		String loginName = mAccount.getLoginName();
		mDbutils = DbUtils.create(context, LEIApplication.getInstance()
				.getBaseDir() + "/.dbs", loginName + "_course_db");
		try {
			mDbutils.createTableIfNotExist(NoteModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Names the folder and file after the user id, under external storage; the result is not
	 * cached.
	 */
	public NoteDao(Context ctx, String userId) {
		mContext = ctx;

		String dataDir = Environment.getExternalStorageDirectory().toString()
				+ "/syrarel/leistu/" + userId;
		mDbutils = DbUtils.create(ctx, dataDir + "/.dbs", userId
				+ "_course_db");
		try {
			mDbutils.createTableIfNotExist(NoteModel.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveNoteModel(NoteModel model) {
		try {
			// Looks for a row with the same four ids, which act as the note's key.
			NoteModel _model = mDbutils.findFirst(Selector
					.from(NoteModel.class)
					.where("courseId", "=", model.getCourseId())
					.and("lessonId", "=", model.getLessonId())
					.and("sectionId", "=", model.getSectionId())
					.and("pageId", "=", model.getPageId()));
			if (_model != null) {
				// Note, date and sync flag are overwritten, so an edited note is sent again.
				mDbutils.update(
						model,
						WhereBuilder.b("courseId", "=", model.getCourseId())
								.and("lessonId", "=", model.getLessonId())
								.and("sectionId", "=", model.getSectionId())
								.and("pageId", "=", model.getPageId()), "note","date","sync");

			} else {
				mDbutils.save(model);
			}
		} catch (DbException e) {
			// Database errors are printed and not passed to the caller.
			e.printStackTrace();
		}
	}

	public void deleteNoteModel(NoteModel model) {
		try {
			mDbutils.delete(model);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each note is upserted on its own, with one lookup and one write per note.
	 */
	public void saveNoteModels(List<NoteModel> notes) {
		for (NoteModel d : notes) {
			saveNoteModel(d);
		}
	}

	public List<NoteModel> findByCourseId(int courseId) throws DbException {
		return mDbutils.findAll(Selector.from(NoteModel.class).where("courseId",
				"=", courseId));
	}

	public List<NoteModel> findAll() throws DbException {
		return mDbutils.findAll(NoteModel.class);
	}
	
	/**
	 * 查询courseId中 没有 同步到服务的 note.
	 */
	public List<NoteModel> findSyncNoteByCourseId(int courseId) throws DbException {
		return mDbutils.findAll(Selector.from(NoteModel.class).where("courseId",
				"=", courseId).and("sync", "=", 0));
	}
	
	/**
	 * 将list里面的note.sync = 1
	 */
	public void syncNote(List<NoteModel> models) throws DbException {
		// A null list does nothing; only the sync column is written back.
		if (models != null) {
			for (NoteModel model : models) {
				model.setSync(1);
			}
			mDbutils.updateAll(models, "sync");
		}
	}
	
	/**
	 * 查询用户所有没有 同步到服务的 note.
	 */
	public List<NoteModel> findSyncNoteAll() throws DbException {
		return mDbutils.findAll(Selector.from(NoteModel.class).where("sync", "=", 0));
	}

	/**
	 * Returns null when no note matches.
	 */
	public NoteModel findOne(int courseId, int lessonId, int sectionId,
			int pageId) throws DbException {
		return mDbutils
				.findFirst(Selector
						.from(NoteModel.class)
						.where("courseId", "=", courseId)
						.and("lessonId", "=", lessonId)
						.and("sectionId", "=", sectionId)
						.and("pageId", "=", pageId));
	}

}

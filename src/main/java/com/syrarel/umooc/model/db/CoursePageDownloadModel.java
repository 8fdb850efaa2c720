/*
 * Stores download records for course pages in their own table, tagging each inherited download
 * entry with the course, lesson, section and page it belongs to. Each static finder opens the
 * database named after the logged-in account's login name and runs one query that adds equality
 * filters on these ids. The list variants return the rows as the library hands them back. The map
 * variants re-key the same rows by download URL, so a caller can look up a page's record from the
 * URL it fetches. Saving and deleting use the inherited methods, which write to the same
 * per-account database.
 */
package com.syrarel.umooc.model.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.core.Session;
import com.syrarel.umooc.LEIApplication;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of this class live in the table named here rather than in the base class's table, and every
 * selector below reads from it.
 */
@Table(name="f_course_download_tab")
public class CoursePageDownloadModel extends DownloadModel{

	/**
	 * The four ids are what the finders match on; only the most specific queries require all four
	 * to match.
	 */
	public int courseId; 
	public int lessonId; 
	public int sectionId;
	public int pageId;

	public CoursePageDownloadModel() {
		super();
	}

	public CoursePageDownloadModel(String downloadUrl, String localFile) {
		super(downloadUrl,localFile);
	}

	public static List<CoursePageDownloadModel> findListByCourseId(int courseId) 
			throws DbException, NullPointerException{
		// Throws before opening the database when nobody is logged in, because the database name
		// is taken from the account's login name.
		if(Session.session().getAccount() == null) throw new NullPointerException();
		// A handle is created on each call and keyed on the login name, so each account sees only
		// its own download rows.
		DbUtils db = DbUtils.create(LEIApplication.getInstance(), Session.session().getAccount().getLoginName());
		List<CoursePageDownloadModel> models = 
				db.findAll(Selector.from(CoursePageDownloadModel.class).where("courseId","=",courseId));
		return models;
	}

	public static List<CoursePageDownloadModel> findAllCourseDownload() 
			throws DbException{
		// Returns every page-download row of the current account, whatever its course.
		DbUtils db = DbUtils.create(LEIApplication.getInstance(), Session.session().getAccount().getLoginName());
		List<CoursePageDownloadModel> models = 
				db.findAll(Selector.from(CoursePageDownloadModel.class));
		return models;
	}

	public static List<CoursePageDownloadModel> findListByCourseIdAndLessonId(int courseId,int lessonId) 
			throws DbException, NullPointerException{
		if(Session.session().getAccount() == null) throw new NullPointerException();
		DbUtils db = DbUtils.create(LEIApplication.getInstance(), Session.session().getAccount().getLoginName());
		List<CoursePageDownloadModel> models = 
				db.findAll(Selector.from(CoursePageDownloadModel.class).
						where("courseId","=",courseId).and("lessonId", "=", lessonId));
		return models;
	}

	public static HashMap<String, CoursePageDownloadModel> findByCourseIdAndLessonId(int courseId,int lessonId) 
			throws DbException,NullPointerException {
		if(Session.session().getAccount() == null) throw new NullPointerException();
		DbUtils db = DbUtils.create(LEIApplication.getInstance(), Session.session().getAccount().getLoginName());
		List<CoursePageDownloadModel> models = 
				db.findAll(Selector.from(CoursePageDownloadModel.class).
						where("courseId","=",courseId).and("lessonId", "=", lessonId));
		// A null list from the query gives null rather than an empty map, so callers must check
		// for both; an empty list gives an empty map.
		if(models != null) {
			HashMap<String, CoursePageDownloadModel> modelHashMap = new HashMap<String, CoursePageDownloadModel>();
			for (CoursePageDownloadModel coursePageDownloadModel : models) {
				// Rows sharing a downloadUrl collapse: the one iterated later replaces the
				// earlier, so the map can hold fewer entries than the query returned.
				modelHashMap.put(coursePageDownloadModel.downloadUrl, coursePageDownloadModel);
			}
			return modelHashMap;
		}
		return null;
	}

	/**
	 * Narrows to a single page's downloads; all four ids must match exactly.
	 */
	public static List<CoursePageDownloadModel> findListByCourseIdAndLessonIdAndSectionIdAndPageId(
			int courseId,int lessonId,int sectionId,int pageId) throws DbException, NullPointerException{
		if(Session.session().getAccount() == null) throw new NullPointerException();
		DbUtils db = DbUtils.create(LEIApplication.getInstance(), Session.session().getAccount().getLoginName());
		List<CoursePageDownloadModel> models = 
				db.findAll(Selector.from(CoursePageDownloadModel.class).
						where("courseId","=",courseId).
						and("lessonId", "=", lessonId).
						and("sectionId", "=", sectionId).
						and("pageId", "=", pageId));
		return models;
	}

	public static HashMap<String, CoursePageDownloadModel> findByCourseIdAndLessonIdAndSectionIdAndPageId
	(int courseId,int lessonId,int sectionId,int pageId) throws DbException,NullPointerException {
		if(Session.session().getAccount() == null) throw new NullPointerException();
		// Stays null when the query returns no list, matching the lesson-level map variant.
		HashMap<String, CoursePageDownloadModel> modelHashMap = null;
		DbUtils db = DbUtils.create(LEIApplication.getInstance(), Session.session().getAccount().getLoginName());
		List<CoursePageDownloadModel> models = 
				db.findAll(Selector.from(CoursePageDownloadModel.class).
						where("courseId","=",courseId).
						and("lessonId", "=", lessonId).
						and("sectionId", "=", sectionId).
						and("pageId", "=", pageId));
		if(models != null) {
			modelHashMap = new HashMap<String, CoursePageDownloadModel>();
			for (CoursePageDownloadModel coursePageDownloadModel : models) {
				// As in the lesson-level variant, a later row with the same URL overwrites an
				// earlier one.
				modelHashMap.put(coursePageDownloadModel.downloadUrl, coursePageDownloadModel);
			}
		}
		return modelHashMap;
	}

}

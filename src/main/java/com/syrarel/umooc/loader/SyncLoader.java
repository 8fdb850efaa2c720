/*
 * Exchanges a learner's study records, notes and bookmarks with a backend service.
 * requestStudyRecordTimestamp fetches a server timestamp, requestStudyRecord downloads records and
 * merges them into local storage through parseStudyRecord, and syncLearningRecord folds local page
 * records plus pending notes and bookmarks into one JSON body and posts it. Each request method
 * sets mSyncLoaderSyncType, and handleResponse, handleSucceed and handleFail then branch on that
 * field and on which callback is set. A shared preference keyed by a user ID plus
 * "_recordtimestamp" links the two directions: a successful upload stores the server timestamp
 * there, and the record download sends it back as updatetime.
 */
package com.syrarel.umooc.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.RequestParams;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.course.bookmark.dao.BookmarkDao;
import com.syrarel.umooc.course.bookmark.model.BookMarkModel;
import com.syrarel.umooc.course.note.dao.NoteDao;
import com.syrarel.umooc.course.note.model.NoteModel;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.record.dao.StudyRecordDao;
import com.syrarel.umooc.record.dao.SyncRecordDao;
import com.syrarel.umooc.record.manager.StudyRecordManager;
import com.syrarel.umooc.record.model.Course;
import com.syrarel.umooc.record.model.Lesson;
import com.syrarel.umooc.record.model.Page;
import com.syrarel.umooc.record.model.Section;
import com.syrarel.umooc.record.table.StudyRecord;
import com.syrarel.umooc.util.JsonUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.StudyRecordUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * <p>Title: SyncLoader.java</p>
 *
 * <p>Description: 数据同步</p>
 *
 */
public class SyncLoader extends BaseLoader
{
	/**
	 * Only handleContentLength uses this, calling setSize on it, so it must be set before that
	 * callback arrives or the call throws NullPointerException.
	 */
	private StoreCourse mStoreCourse;
	
	/** 数据同步回调 */
	private SyncLoaderCallback mSyncLoaderCallback;
	
	/** 数据同步状态 */
	private int mSyncLoaderSyncType;
	
	private String mUserId;//当前学员ID
	/**
	 * Every DAO and manager built in this class receives this name, so it decides whose local
	 * notes, bookmarks and records are read and written.
	 */
	private String mUserName;//当前学员用户名
	
	/**
	 * Consulted only when mSyncLoaderCallback is null; with both set, download responses go
	 * through the upload branch of handleResponse, match no case there, and neither callback is
	 * told of them.
	 */
	private RequestLoaderCallback mRequestLoaderCallback;
	private final String SYNC_LOADER_RECORDS_GET_FORMAT = "%s/course/records/%s/%s?role=9";
	
	/**
	 * Codes stored in mSyncLoaderSyncType: 1 to 3 route to the mSyncLoaderCallback methods, 4 and
	 * 5 to the mRequestLoaderCallback methods.
	 */
	private final int PACKAGE_LOADER_TYPE_RECORDS_UPLOAD = 1;
	private final int PACKAGE_LOADER_TYPE_NOTES_UPLOAD = 2;
	private final int PACKAGE_LOADER_TYPE_BOOKMARKS_UPLOAD = 3;
	
	private final int REQUEST_STUDYRECORD_TYPE = 4;
	private final int REQUEST_STUDYRECORD_TIMESTAMP_TYPE = 5;
	/**
	 * When true, an upload is sent as version 1, takes section study time from the latest record
	 * instead of summing, and skips all response handling, so no local state changes and no
	 * callback fires.
	 */
	public boolean mRecover;
	
	/**
	 * Filled by handleResponse for the timestamp request and handed to
	 * onRequestRecordTimestampSuccess.
	 */
	private String mTimestamp;
	/**
	 * Sent as "version" in the upload body; once overrideRecord or mRecover sets it to 1, nothing
	 * in this class sets it back to 2 for later uploads on the same instance.
	 */
	private int version = 2;
	
	public SyncLoader(Context context)
	{
		super(context);
	}
	
	public void setSyncLoaderCallback(SyncLoaderCallback syncLoaderCallback)
	{
		mSyncLoaderCallback = syncLoaderCallback;
	}
	
	public void setRequestLoaderCallback(RequestLoaderCallback mRequestLoaderCallback) {
		this.mRequestLoaderCallback = mRequestLoaderCallback;
	}
	
	public void setUserId(String userId)
	{
		mUserId = userId;
	}

	public String getUserId()
	{
		return mUserId;
	}
	
	
	
	@Override
	public void setStoreCourse(StoreCourse storeCourse)
	{
		mStoreCourse = storeCourse;
	}

	@Override
	public StoreCourse getStoreCourse()
	{
		return mStoreCourse;
	}
	
	/**
	 * 获取服务器端学习记录timestamp
	 * */
	public void requestStudyRecordTimestamp()
	{
		// Set before the request so handleResponse reads the body as a timestamp object and the
		// callbacks use the timestamp methods.
		mSyncLoaderSyncType = REQUEST_STUDYRECORD_TIMESTAMP_TYPE;
		String url = BACKEND_SERVICE_HOST + "/study/getTimeStamp"
				+ "?operation=getTimeStamp&userID="+mUserId;
		try {
			RequestCall.ResponseResult responseResult = HttpUtils.getCall(url).execute();
			// A transport error, a non-successful result, an empty body or an unparsable body all
			// end in handleFail.
			if(responseResult.isSuccessful()&&handleResponse(responseResult.getData()))
			{
				handleSucceed();
			}
			else
			{
				this.handleFail();
			}
		} catch (IOException e) {
			e.printStackTrace();
			this.handleFail();
		} catch (Exception e) {
			e.printStackTrace();
			this.handleFail();
		}
	}
	
	/**
	 * 获取服务器端学习记录
	 * */
	public void requestStudyRecord(int userID)
	{
		mSyncLoaderSyncType = REQUEST_STUDYRECORD_TYPE;
		
		// The preference key comes from the userID argument, while the URL uses mUserId and
		// handleResponse writes the key from mUserId.
		String tSyncID = userID+"_recordtimestamp";
		
		LEIApplication app = LEIApplication.getInstance();
		SharedPreferences tSharePref = app.getSharePref("record");
		// Null when no upload has stored a timestamp yet; string concatenation then puts the text
		// "null" into the updatetime parameter.
		String recordTimestamp = tSharePref.getString(tSyncID, null);
		
		String url = BACKEND_SERVICE_HOST + "/study/getStudyRecord"
				+"?operation=getStudyRecord&userID="+mUserId+"&updatetime="+recordTimestamp;
		try {
			RequestCall.ResponseResult responseResult = HttpUtils.getCall(url).execute();
			// A parse or save error in parseStudyRecord makes handleResponse return false, so this
			// path then reports failure.
			if(responseResult.isSuccessful()&&handleResponse(responseResult.getData()))
			{
				handleSucceed();
			}
			else
			{
				this.handleFail();
			}
		} catch (IOException e) {
			e.printStackTrace();
			this.handleFail();
		} catch (Exception e) {
			e.printStackTrace();
			this.handleFail();
		}
	}
	
	public void overrideRecord(){
		// Affects every later upload from this instance, since version keeps the value 1.
		version = 1;
	}
	
	/**
	 * 同步学习记录
	 * */
	@SuppressLint("UseSparseArrays") public void syncLearningRecord(List<StudyRecord> syncStudyRecords) throws Exception {
		// When offline, handleFail runs before mSyncLoaderSyncType is assigned below, so the
		// failure is routed by whatever type the previous request left.
		if(!NetWorkUtil.isNetWorkConnected(LEIApplication.getInstance())){
			handleFail();
			return;
		}
		mSyncLoaderSyncType = PACKAGE_LOADER_TYPE_RECORDS_UPLOAD;
		String url = BACKEND_SERVICE_HOST + "/study/updateStudyRecord";
		setUrl(url);
		
		List<NoteModel> notes = null;
		List<BookMarkModel> bookmarks = null;
		
		int noteCount = 0;
		int bookmarkCount = 0;
		NoteDao noteDao = new NoteDao(mContext,mUserName);
		BookmarkDao bookmarkDao = new BookmarkDao(mContext,mUserName);
		// Notes and bookmarks from all courses gather here so they are passed to syncNote and
		// syncBookmark only after the server accepts the upload.
		List<NoteModel> sentNotes = new ArrayList<NoteModel>();
		List<BookMarkModel> sentBookmarks = new ArrayList<BookMarkModel>();
		
		setToken(ManagerFactory.managerFactory().accountManager().getToken());
		// Rebuilds the flat record list into a course, lesson, section, page tree, so several
		// records for the same page merge into one entry. For example, records for course 5,
		// lesson 1, section 2 with pages 7 and 8 end up as one section holding two pages.
		HashMap<Integer, Course> syncCourses = new HashMap<Integer, Course>();
		// Never changed, so every course in the body carries courseType -1.
		int courseType = -1;
		//学习记录
		JSONArray ja = new JSONArray();
		JSONObject recordObj = new JSONObject();
		if (mRecover)
		{
			version = 1;
		}
		recordObj.put("version", version);
		recordObj.put("userID", mUserId);

		for(StudyRecord studyRecord:syncStudyRecords)
		{
			// Skipped records are left out of the body but remain in syncStudyRecords, which is
			// handed whole to syncRecordSuccessed after a successful upload.
			if(studyRecord.getStudyTime()<=0)
			{
				LogUtil.err("studyTime===0");
				continue;
			}
			Course course = null;
			Lesson lesson = null;
			Section section = null;
			if(syncCourses.containsKey(studyRecord.getCourseID()))
			{
				course = syncCourses.get(studyRecord.getCourseID());
			}
			else
			{
				course = new Course();
				syncCourses.put(studyRecord.getCourseID(), course);
			}
			
			if(course.getLessons().containsKey(studyRecord.getLessonID()))
			{
				lesson = course.getLessons().get(studyRecord.getLessonID());
			}
			else
			{
				lesson = new Lesson();
				course.getLessons().put(studyRecord.getLessonID(), lesson);
			}
			
			if(lesson.getSections().containsKey(studyRecord.getSectionID()))
			{
				section = lesson.getSections().get(studyRecord.getSectionID());
			}
			else
			{
				section = new Section();
				lesson.getSections().put(studyRecord.getSectionID(), section);
			}
			
			//更新 Section信息
			section.setSectionScore(studyRecord.getSectionScore());
			// Section score and status are overwritten by each record of the section, so the last
			// one in list order wins.
			section.setCompletionstatus(studyRecord.getSectionComplete());
			// A normal upload adds up the section study time carried by each record of that
			// section; recovery keeps only the latest. Records with section times 30 and 40 send
			// 70, or 40 when mRecover is set.
			if (!mRecover)
			{
				section.setStudyTime(studyRecord.getSectionStudyTime() + section.getStudyTime());//section studyTime
			}
			else
			{
				section.setStudyTime(studyRecord.getSectionStudyTime());
			}
			
			
			//更新 page信息
			Page page = null;
			if(section.getPages().containsKey(studyRecord.getPageID()))
			{
				page = section.getPages().get(studyRecord.getPageID());
			}
			else
			{
				page = new Page();
				section.getPages().put(studyRecord.getPageID(), page);
			}
			
			page.setPageID(studyRecord.getPageID());
			// Page study time accumulates across records of the same page: 10 and 15 send 25.
			page.setPageStudyTime(page.getPageStudyTime()+studyRecord.getStudyTime());
			// While the page's completion is 0, each record may overwrite it; once a nonzero value
			// is set, later records leave it alone.
			if(page.getComplete() == 0){
				page.setComplete(studyRecord.getComplete());
			}
			// The highest score among the page's records is kept.
			if(page.getScore()<studyRecord.getScore()){
				page.setScore(studyRecord.getScore());
			}
			// These four fields are overwritten by each record, so the last record in list order
			// decides them.
			page.setRemark(studyRecord.getRecord());//录音
			page.setRemark1(studyRecord.getAnswerRecord());//答题记录
			page.setRemark2(studyRecord.getVideoRecord());//视频空间位置
			page.setPracticeUseTime(studyRecord.getPracticeUseTime());//答题时间
		}
		// HashMap iteration order is unspecified, so courses, lessons, sections and pages can
		// appear in any order in the body.
		for(int courseID:syncCourses.keySet())
		{
			//课程
			JSONObject courseObj = new JSONObject();
			courseObj.put("courseID", courseID);
			
			courseObj.put("courseType", courseType);
			// Notes and bookmarks are fetched only for courses that have at least one uploaded
			// record; those of other courses are not sent by this call.
			notes = noteDao.findSyncNoteByCourseId(courseID);
			bookmarks = bookmarkDao.findSyncBookmarkByCourseId(courseID);
			noteCount = notes.size();
			bookmarkCount = bookmarks.size();
			sentNotes.addAll(notes);
			sentBookmarks.addAll(bookmarks);
			
			//笔记
			JSONArray noteArray = new JSONArray();
			if(noteCount!=0){
				for(NoteModel noteModel:notes)
				{
					JSONObject noteObj = new JSONObject();
					noteObj.put("lessonID", noteModel.getLessonId());
					noteObj.put("sectionID", noteModel.getSectionId());
					noteObj.put("pageID", noteModel.getPageId());
					noteObj.put("text", noteModel.getNote());
					// The date is also set on the model object itself, so the later syncNote call
					// receives the same date that was sent.
					if(noteModel.getDate()==null){
						Calendar cal = Calendar.getInstance();
						Date time = cal.getTime();
						noteModel.setDate(time);
					}
					// Dates go to the server as epoch milliseconds from Date.getTime.
					noteObj.put("date", noteModel.getDate().getTime());
					noteArray.put(noteObj);
				}
			}
			courseObj.put("notes", noteArray);
			
			//书签
			JSONArray bookmarkArray = new JSONArray();
			if(bookmarkCount!=0){
				for(BookMarkModel bookMarkModel:bookmarks)
				{
					JSONObject bookmarkObj = new JSONObject();
					bookmarkObj.put("lessonID", bookMarkModel.getLessonId());
					bookmarkObj.put("sectionID", bookMarkModel.getSectionId());
					bookmarkObj.put("pageID", bookMarkModel.getPageId());
					if(bookMarkModel.getDate()==null){
						Calendar cal = Calendar.getInstance();
						Date time = cal.getTime();
						bookMarkModel.setDate(time);
					}
					bookmarkObj.put("date", bookMarkModel.getDate().getTime());
					bookmarkArray.put(bookmarkObj);
				}
			}
			courseObj.put("bookmarks", bookmarkArray);
			
			//Lesson
			JSONArray lessonArray = new JSONArray();
			HashMap<Integer, Lesson> lessons = syncCourses.get(courseID).getLessons();
			for(int lessonID : lessons.keySet())
			{
				JSONObject lessonObj = new JSONObject();
				lessonObj.put("lessonID", lessonID);
				
				JSONArray sectionArray = new JSONArray();
				HashMap<Integer, Section> sections = lessons.get(lessonID).getSections();
				for(int sectionID : sections.keySet())
				{
					JSONObject sectionObj = new JSONObject();
					Section section = sections.get(sectionID);
					
					sectionObj.put("sectionID", sectionID);
					sectionObj.put("studyTime", section.getStudyTime());
					sectionObj.put("score", section.getSectionScore());
					sectionObj.put("completionstatus", section.getCompletionstatus());
					
					JSONArray pageArray = new JSONArray();
					HashMap<Integer, Page> pages = section.getPages();
					for(int pageID : pages.keySet())
					{
						Page tempPage = pages.get(pageID);
						
						JSONObject pageObj = new JSONObject();
						
						pageObj.put("pageID", pageID);
						pageObj.put("studyTime", tempPage.getPageStudyTime());
						pageObj.put("score", tempPage.getScore());
						pageObj.put("complete", tempPage.getComplete());
						
						JSONArray questionArray = new JSONArray();//问题
						// remark1 must hold JSON array text when StringUtil.valid accepts it; any
						// other text makes the JSONArray constructor throw, and the exception
						// leaves syncLearningRecord before anything is sent.
						if (StringUtil.valid(tempPage.getRemark1())){
							questionArray = new JSONArray(tempPage.getRemark1());
						}
						pageObj.put("questions", questionArray);
						
						pageObj.put("videoRecord", tempPage.getRemark2());
						pageObj.put("tapeRecord", tempPage.getRemark());
						// Practice time is kept in milliseconds locally and sent in whole seconds
						// by integer division: 2500 becomes 2, which parseStudyRecord reads back
						// as 2000.
						pageObj.put("answerTime", tempPage.getPracticeUseTime() / 1000);
						
						pageArray.put(pageObj);
					}
					sectionObj.put("record", pageArray);
					
					sectionArray.put(sectionObj);
				}
				lessonObj.put("sections", sectionArray);
				
				lessonArray.put(lessonObj);
			}
			courseObj.put("lessons", lessonArray);
			ja.put(courseObj);
		}
		
		recordObj.put("courses", ja);
		
		// The whole tree travels as one form field holding its JSON text, next to the user ID and
		// a fixed role of 9.
		RequestParams requestParams = new RequestParams(url);
	    requestParams.addFormData("postbody", recordObj.toString());
	    requestParams.addFormData("userID", mUserId);
	    requestParams.addFormData("role", "9");
		// Unlike the two request methods, exceptions here are not caught; they reach the caller,
		// which the throws clause obliges to handle them, and handleFail is not called.
		RequestCall.ResponseResult responseResult = HttpUtils.postCall(requestParams).execute();
		LogUtil.err(recordObj.toString());
		LogUtil.err("success="+responseResult.isSuccessful());
		LogUtil.err("errorCode="+responseResult.getCode());
		LogUtil.err("errorMessage="+responseResult.getErrorMsg());
		LogUtil.err("responseData="+responseResult.getData());
		// A recovery upload ignores the result: records, notes and bookmarks stay as they were, no
		// timestamp is saved and no callback fires.
		if (!mRecover)
		{
			// handleResponse also stores the server timestamp in the record preferences when the
			// status is success.
			if(responseResult.isSuccessful()&&handleResponse(responseResult.getData()))
			{
				//上传成功清空数据
				StudyRecordManager studyRecordManager = new StudyRecordManager(mContext,mUserName);
				// Local records, notes and bookmarks are marked only after the server accepted the
				// upload, so a failed upload leaves them untouched.
				studyRecordManager.syncRecordSuccessed(syncStudyRecords);
				noteDao.syncNote(sentNotes);
				bookmarkDao.syncBookmark(sentBookmarks);
				handleSucceed();
			}
			else
			{
				this.handleFail();
			}
		}
		
	}
	
	@Override
	public void handleCancel()
	{
		
	}

	@Override
	public boolean handleResponse(String response)
	{
		// Starts true, so any sync type that matches no branch below counts as success.
		boolean processSuccess = true;
		
		// Upload responses are checked whether or not mSyncLoaderCallback is set; when it is set,
		// the download types enter this branch and match nothing, so their bodies are accepted
		// without parsing.
		if(mSyncLoaderCallback!=null || mSyncLoaderSyncType == PACKAGE_LOADER_TYPE_RECORDS_UPLOAD)
		{
			if(mSyncLoaderSyncType == PACKAGE_LOADER_TYPE_RECORDS_UPLOAD)
			{
				if(StringUtil.valid(response))
				{
					JSONObject resultJson;
					try
					{
						resultJson = new JSONObject(response);
						if(JsonUtil.getString(resultJson, "status").equals("success")){
							// This is the value requestStudyRecord later reads and sends as
							// updatetime.
							String timestamp = JsonUtil.getString(resultJson, "timestamp");
							LEIApplication app = LEIApplication.getInstance();
							String tSyncID = mUserId+"_recordtimestamp";
							SharedPreferences tSharePref = app.getSharePref("record");
							// commit writes synchronously, so the timestamp is on disk before the
							// caller marks local data as synced.
							tSharePref.edit().putString(tSyncID, timestamp).commit();

						}else{
							LogUtil.err("同步失败~~~~~~~~~~");
							new Exception("fail msg").printStackTrace();
							processSuccess = false;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						processSuccess = false;
					}
					
				}
				else
				{
					LogUtil.err("同步失败~~~~~~~~~~");
					new Exception("fail msg").printStackTrace();
					processSuccess = false;
				}
			}
			else if(mSyncLoaderSyncType == PACKAGE_LOADER_TYPE_NOTES_UPLOAD)
			{
			}
			else if(mSyncLoaderSyncType == PACKAGE_LOADER_TYPE_BOOKMARKS_UPLOAD)
			{
			}
		}else if (mRequestLoaderCallback!=null) {
			// An upload never reaches this branch; its response is checked above whichever
			// callback is set.
			if (mSyncLoaderSyncType == REQUEST_STUDYRECORD_TYPE)
			{
				// A parse or save error in parseStudyRecord makes this branch return false.
				try
				{
					parseStudyRecord(response);
				} catch (Exception e)
				{
					e.printStackTrace();
					processSuccess = false;
				}
			}
			else if (mSyncLoaderSyncType == REQUEST_STUDYRECORD_TIMESTAMP_TYPE) 
			{
				try
				{
					// An empty body fails the timestamp request rather than reporting a null
					// timestamp.
					if(!StringUtil.valid(response)){
						processSuccess = false;
					}
					else
					{
						JSONObject jObj = new JSONObject(response);
						mTimestamp = JsonUtil.getString(jObj, "timestamp");
					}
					
				} catch (Exception e)
				{
					e.printStackTrace();
					processSuccess = false;
				}
			}
		}
		
		return processSuccess;
	}

	@Override
	public void handleSucceed()
	{
		// mSyncLoaderCallback takes precedence; mRequestLoaderCallback is told only when the first
		// is null.
		if(mSyncLoaderCallback!=null)
		{
			if(mSyncLoaderSyncType == PACKAGE_LOADER_TYPE_RECORDS_UPLOAD)
			{
				mSyncLoaderCallback.onPackageLearningRecordsSyncFinish();
			}
			else if(mSyncLoaderSyncType == PACKAGE_LOADER_TYPE_NOTES_UPLOAD)
			{
				mSyncLoaderCallback.onPackageLearningNotesSyncFinish();
			}
			else if(mSyncLoaderSyncType == PACKAGE_LOADER_TYPE_BOOKMARKS_UPLOAD)
			{
				mSyncLoaderCallback.onPackageLearningBookmarksSyncFinish();
			}
		}else if (mRequestLoaderCallback!=null) {
			if (mSyncLoaderSyncType == REQUEST_STUDYRECORD_TIMESTAMP_TYPE) {
				mRequestLoaderCallback.onRequestRecordTimestampSuccess(mTimestamp);
			}
			else if (mSyncLoaderSyncType == REQUEST_STUDYRECORD_TYPE) 
			{
				mRequestLoaderCallback.onRequestRecordSuccess();
			}
		}
	}

	@Override
	public void handleFail()
	{
		// Every failure method of mSyncLoaderCallback receives a null message from here.
		if(mSyncLoaderCallback!=null)
		{
			if(mSyncLoaderSyncType == PACKAGE_LOADER_TYPE_RECORDS_UPLOAD)
			{
				mSyncLoaderCallback.onPackageLearningRecordsSyncFail(null);
			}
			else if(mSyncLoaderSyncType == PACKAGE_LOADER_TYPE_NOTES_UPLOAD)
			{
				mSyncLoaderCallback.onPackageLearningNotesSyncFail(null);
			}
			else if(mSyncLoaderSyncType == PACKAGE_LOADER_TYPE_BOOKMARKS_UPLOAD)
			{
				mSyncLoaderCallback.onPackageLearningBookmarksSyncFail(null);
			}
		}else if (mRequestLoaderCallback!=null) {
			if (mSyncLoaderSyncType == REQUEST_STUDYRECORD_TIMESTAMP_TYPE) {
				mRequestLoaderCallback.onRequestRecordTimestampFail();
			}
			else if (mSyncLoaderSyncType == REQUEST_STUDYRECORD_TYPE) 
			{
				mRequestLoaderCallback.onRequestRecordFail();
			}
		}
	}
	
	@Override
	public void handleContentLength(long contentLength)
	{
		// Requires setStoreCourse to have been called first.
		mStoreCourse.setSize(contentLength);
	}
	
	@Override
	public void handleDestroy()
	{
		
	}
	
	//解析学习记录
	private void parseStudyRecord(String response)
	{
		try
		{
			// Expects the body to be a JSON array of course objects in the same shape the upload
			// sends: notes, bookmarks, and lessons holding sections holding page records. Missing
			// keys are skipped.
			ArrayList<StudyRecord> studyRecords = new ArrayList<StudyRecord>();
			NoteDao _noteDao = new NoteDao(mContext,mUserName);
			BookmarkDao _bookmarkDao = new BookmarkDao(mContext,mUserName);
			// Used to find a local record for the same course, lesson, section and page, which is
			// then merged with the server's values.
			SyncRecordDao syncDao = new SyncRecordDao(mContext,mUserName);
			
			JSONArray recordArray = new JSONArray(response);
			for(int i=0;i<recordArray.length();i++)
			{
				JSONObject courseObj = recordArray.getJSONObject(i);
				int courseID = JsonUtil.getInt(courseObj, "courseID");
				
				JSONArray noteArray = courseObj.has("notes")? courseObj.getJSONArray("notes"):null;
				if(noteArray!=null)
				{
					List<NoteModel> notes = new ArrayList<NoteModel>();
					for(int k=0;k<noteArray.length();k++)
					{
						JSONObject noteJson = noteArray.getJSONObject(k);
						NoteModel note = new NoteModel();
						
						note.setCourseId(courseID);
						note.setLessonId(JsonUtil.getInt(noteJson, "lessonID"));
						note.setSectionId(JsonUtil.getInt(noteJson, "sectionID"));
						note.setPageId(JsonUtil.getInt(noteJson, "pageID"));
						note.setDate(new Date(JsonUtil.getLong(noteJson, "date")));
						note.setNote(JsonUtil.getString(noteJson, "text"));
						note.setSync(1);
						
						notes.add(note);
					}
					// Notes and bookmarks are saved course by course as parsing goes, while study
					// records are saved only at the end, so an error part way leaves earlier notes
					// and bookmarks stored but no study records.
					_noteDao.saveNoteModels(notes);
				}
				
				JSONArray bookMarkArray = courseObj.has("bookmarks")? courseObj.getJSONArray("bookmarks"):null;
				if(bookMarkArray!=null)
				{
					List<BookMarkModel> bookmarks = new ArrayList<BookMarkModel>();
					for(int k=0;k<bookMarkArray.length();k++)
					{
						JSONObject bookMarkJson = bookMarkArray.getJSONObject(k);
						BookMarkModel mark = new BookMarkModel();
						mark.setCourseId(courseID);
						mark.setLessonId(JsonUtil.getInt(bookMarkJson, "lessonID"));
						mark.setSectionId(JsonUtil.getInt(bookMarkJson, "sectionID"));
						mark.setPageId(JsonUtil.getInt(bookMarkJson, "pageID"));
						mark.setDate(new Date(JsonUtil.getLong(bookMarkJson, "date")));
						mark.setSync(1);
						
						bookmarks.add(mark);
					}
					_bookmarkDao.saveBookmarks(bookmarks);
				}
				
				JSONArray lessonArray = courseObj.has("lessons")? courseObj.getJSONArray("lessons"):null;
				if(lessonArray!=null)
				{
					for(int j=0;j<lessonArray.length();j++)
					{
						JSONObject lessonObj = lessonArray.getJSONObject(j);
						int lessonID = JsonUtil.getInt(lessonObj, "lessonID");
						JSONArray sectionArray = lessonObj.has("sections")? lessonObj.getJSONArray("sections"):null;
						if(sectionArray!=null){
							for(int k=0;k<sectionArray.length();k++)
							{
								JSONObject sectionObj = sectionArray.getJSONObject(k);
								int sectionID = JsonUtil.getInt(sectionObj, "sectionID");
								int sectionScore = JsonUtil.getInt(sectionObj, "score");
								// A value of -1 is stored as 0; the same rule applies below to
								// section completion, section study time and the page's study
								// time, completion and score.
								if(sectionScore == -1)
									sectionScore = 0;
								
								int sectionComplete = JsonUtil.getInt(sectionObj, "completionstatus");
								if(sectionComplete==-1)
									sectionComplete = 0;
								
								int sectionStudyTime = JsonUtil.getInt(sectionObj, "studyTime");
								if(sectionStudyTime ==-1)
									sectionStudyTime=0;
								
								JSONArray pageArray = sectionObj.has("record")? sectionObj.getJSONArray("record"):null;
								// A section without a record array is skipped together with its
								// section-level values, since those are kept only on page records.
								if(pageArray == null)
									continue;
								
								for(int l=0;l<pageArray.length();l++)
								{
									JSONObject pageObj = pageArray.getJSONObject(l);
									StudyRecord pageRecord = new StudyRecord();
									
									int pageID = JsonUtil.getInt(pageObj, "pageID");
									
									int pageStudyTime = JsonUtil.getInt(pageObj, "studyTime");
									if(pageStudyTime == -1)
										pageStudyTime = 0;
									int complete = JsonUtil.getInt(pageObj, "complete");
									if(complete==-1)
										complete=0;
									
									int score = JsonUtil.getInt(pageObj, "score");
									
									if(score == -1)
										score = 0;
									
									//解析录音
									String record = JsonUtil.getString(pageObj, "tapeRecord");
									try {
										// If decoding fails, the raw string from the response is
										// kept.
										if (record != null) record = URLDecoder.decode(record, "utf-8");
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									
									//答题记录
									String answerRecord = pageObj.has("questions")?pageObj.getJSONArray("questions").toString():null;
									
									//视频记录
									String videoRecord = pageObj.has("videoRecord")?pageObj.getString("videoRecord"):null;
									
									// A missing answerTime stays -1; otherwise seconds become
									// milliseconds, so 2 is stored as 2000.
									long answerTime = pageObj.has("answerTime")?pageObj.getLong("answerTime"):-1;
									if(answerTime>-1){
										answerTime = answerTime*1000;
									}
									
									// With a local record present, its score, completion, answer
									// record, section score and tape record win; study times are
									// summed (local 30 plus server 45 gives 75); section
									// completion comes from the server only while the local one is
									// 0; video records are merged; and the server's practice time
									// is used.
									StudyRecord syncRecord = syncDao.findStudyRecord(courseID,lessonID,sectionID,pageID);
									if(syncRecord!=null)
									{
										pageRecord.setScore(syncRecord.getScore());
										pageRecord.setComplete(syncRecord.getComplete());
										pageRecord.setStudyTime(syncRecord.getStudyTime()+pageStudyTime);

										pageRecord.setAnswerRecord(syncRecord.getAnswerRecord());
										
										pageRecord.setSectionScore(syncRecord.getSectionScore());
										pageRecord.setSectionComplete((syncRecord.getSectionComplete()==0?sectionComplete:syncRecord.getSectionComplete()));
										pageRecord.setSectionStudyTime(syncRecord.getSectionStudyTime()+sectionStudyTime);
										pageRecord.setVideoRecord(StudyRecordUtil.mergeVideoRecord(videoRecord, syncRecord.getVideoRecord()));
										pageRecord.setRecord(syncRecord.getRecord());
										pageRecord.setPracticeUseTime(answerTime);
									}
									else
									{
										// With no local record, the server's values are taken as
										// they are.
										pageRecord.setStudyTime(pageStudyTime);
										pageRecord.setComplete(complete);
										pageRecord.setScore(score);
										pageRecord.setAnswerRecord(answerRecord);
										pageRecord.setSectionScore(sectionScore);
										pageRecord.setSectionComplete(sectionComplete);
										pageRecord.setSectionStudyTime(sectionStudyTime);
										pageRecord.setVideoRecord(videoRecord);
										pageRecord.setRecord(record);
										pageRecord.setPracticeUseTime(answerTime);
									}
									
									pageRecord.setCourseID(courseID);
									pageRecord.setLessonID(lessonID);
									pageRecord.setSectionID(sectionID);
									pageRecord.setPageID(pageID);
									
									studyRecords.add(pageRecord);
								}
							}
						}
					}
				}
			}

			//同步到本地
			StudyRecordDao tDao = new StudyRecordDao(mContext,mUserName);
			// All page records collected across every course are saved in one call after the whole
			// response has been read.
			tDao.saveOrUpdateStudyRecords(studyRecords);
		} catch (Exception e)
		{
			e.printStackTrace();
			// Rethrown unchecked so handleResponse catches it and reports the download as failed.
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Receives upload outcomes; the failure methods get a null message from this class.
	 */
	public interface SyncLoaderCallback
	{
		public void onPackageLearningNotesSyncFinish();
		public void onPackageLearningBookmarksSyncFinish();
		public void onPackageLearningRecordsSyncFinish();
		public void onPackageLearningNotesSyncFail(String message);
		public void onPackageLearningBookmarksSyncFail(String message);
		public void onPackageLearningRecordsSyncFail(String message);
	}

	/**
	 * Receives outcomes of the timestamp and record downloads, and only while no
	 * SyncLoaderCallback is set.
	 */
	public interface RequestLoaderCallback
	{
		public void onRequestRecordSuccess();
		public void onRequestRecordFail();
		public void onRequestRecordTimestampSuccess(String timestamp);
		public void onRequestRecordTimestampFail();
	}
	
	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}
}

/*
 * Describes one course and its download record: identity, descriptive text, cover, price, limit
 * date, download and extract strings, size, progress and status, plus the parsed Course tree. The
 * course type controls how pages are counted. MOOC courses count sections across all lessons of
 * the Course; other types use a counter raised by addPageSize or set directly. getCourse creates
 * an empty Course on first access. getSectionSize, however, reads the field directly, so it
 * returns 0 until a course exists.
 */
package com.syrarel.umooc.courseparse;

import com.syrarel.umooc.util.DateUtil;
import com.syrarel.umooc.util.LogUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StoreCourse implements Serializable {
	/**
	 * Status codes stored in mStatus.
	 */
	public static final int COURSE_STATUS_LOCKING = 0;
	public static final int COURSE_STATUS_READY_FOR_DOWNLOAD = 1;
	public static final int COURSE_STATUS_DOWNLOADING = 2;
	public static final int COURSE_STATUS_READY_FOR_LEARN = 3;
    public final static int COURSE_STATUS_UPDATE = 4;

    /**
     * COURSE_TYPE_MOOC shares the value 4 with COURSE_STATUS_UPDATE, but the two are kept in
     * separate fields. isZipCourse tests for COURSE_TYPE_SCOORM.
     */
    public final static int COURSE_TYPE_MOOC = 4;
    public final static int COURSE_TYPE_SCOORM = 1;

    private int mCourseType;
	private int mInUCC;
	/**
	 * Null until setLastLearnPageIndex is called; no default map is created.
	 */
	private HashMap<String,Integer> mLastLearnPageIndex;

	public int getPageSize() {
		// For MOOC courses mPageSize is ignored. For example, lessons with 3 and 5 sections give
		// 8.
		return mCourseType==COURSE_TYPE_MOOC?getSectionSize():mPageSize;
	}

	public int getSectionSize(){
		// Lessons that are null, or have a null section list, add nothing to the total.
		int size=0;
		if(mCourse!=null){
			List<Lesson> lessons=mCourse.getLessons();
			if(lessons!=null){
				for(Lesson lesson:lessons){
					if(lesson!=null&&lesson.getSections()!=null){
						size+=lesson.getSections().size();
					}
				}
			}
		}
		return size;
	}

	public void setPageSize(int pageSize) {
		this.mPageSize = pageSize;
	}
	
	public StoreCourse(){
		
	}

	public int getCourseType() {
		return mCourseType;
	}

	public void setCourseType(int courseType) {
		mCourseType = courseType;
	}

	public int getInUCC() {
		return mInUCC;
	}

	public void setInUCC(int inUCC) {
		mInUCC = inUCC;
	}

	public HashMap<String,Integer> getLastLearnPageIndex() {
		return mLastLearnPageIndex;
	}

	public void setLastLearnPageIndex(HashMap<String,Integer> lastLearnPageIndex) {
		mLastLearnPageIndex = lastLearnPageIndex;
	}

	public String getStructModifyDate() {
		return structModifyDate;
	}

	public void setStructModifyDate(String structModifyDate) {
		this.structModifyDate = structModifyDate;
	}

	private static final long serialVersionUID = 1L;
	private int mStatus;
	/**
	 * String fields start as "" so their getters return non-null values until a setter passes
	 * null.
	 */
	private String mId = "";
	private int mIndex = 0;
	private String mTitle = "";
	private String mCode = "";
	private String mIntroduction = "";
	public String author = "";
	public String copyright = "";
	private String mObjective = "";
	private String mCover = "";
	/**
	 * Null until set; isExpired passes it straight to DateUtil.isExpire.
	 */
	private Date mLimit = null;
	private float mPrice = 0;
	private String mLink = "";
	private String mDownload = "";
	private String mExtract = "";
	private long mSize = 0;
	private int mProgress = 0;
	private Course mCourse;
	private Date mLastStudyDate;
	private String structModifyDate="";
	
	/**
	 * Page count used for non-MOOC courses, raised by addPageSize or replaced by setPageSize.
	 */
	private int mPageSize=0;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}
	
	public String getIntroduction() {
		return mIntroduction;
	}

	public void setIntroduction(String introduction) {
		mIntroduction = introduction;
	}

	public String getObjective() {
		return mObjective;
	}

	public void setObjective(String objective) {
		mObjective = objective;
	}
	
	public String getAuthor() {
		return author;
	}

	public String getCopyright() {
		return copyright;
	}

	public String getCover() {
		if (mCover.startsWith("www.")) {
			mCover = "http://" + mCover;
		}
		return mCover;
	}

	public void setCover(String cover) {
		// Applies the same prefix rule at set time; cover must be non-null because startsWith is
		// called on it.
		mCover = cover.startsWith("www.") ? ("http://" + cover) : cover;
	}

	public Date getLimit() {
		return mLimit;
	}

	public void setLimit(Date limit) {
		mLimit = limit;
	}

	public float getPrice() {
		return mPrice;
	}

	public void setPrice(float price) {
		mPrice = price;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}

	public String getDownload() {
		return mDownload;
	}

	public void setDownload(String download) {
		mDownload = download;
	}
	
	public String getExtract() {
		return mExtract;
	}

	public void setExtract(String extract) {
		mExtract = extract;
	}
	
	public long getSize() {
		return mSize;
	}


	public void setSize(long size) {
		mSize = size;
	}


	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
	}

	public void setCourse(Course course) {
		mCourse = course;
	}
	public Course getCloneCourse() throws CloneNotSupportedException{
		// Clones getCourse(), so an empty Course is created and cloned if none was set. Any
		// CloneNotSupportedException is passed on to the caller.
		return (Course) getCourse().clone();
	}
	
	public Course getCourse() {
		// Lazy creation means callers such as hello and getCloneCourse always receive a Course.
		if (mCourse == null) {
			mCourse = new Course();
		}
		return mCourse;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}
	
	public boolean isZipCourse() {
		return mCourseType==COURSE_TYPE_SCOORM;
	}
	
	public void addPageSize(){
		mPageSize ++;
	}

	public Date getLastStudyDate() {
		return mLastStudyDate;
	}

	
	
	public void setLastStudyDate(Date lastStudyDate) {
		this.mLastStudyDate = lastStudyDate;
	}
	
	public void hello(){
		// Logs the course title through LogUtil.err; calling this creates an empty Course if none
		// was set.
		LogUtil.err("hello:" +getCourse().getTitle());
		
		
	}
	
	/**
	 * 合格分
	 */
	public int getScoreLine(){
		// Fixed at 60 for every course; no field affects it.
		return 60;
	}

	public boolean isExpired(){
		// mLimit may still be null when it is passed here.
		return DateUtil.isExpire(getLimit());
	}
}

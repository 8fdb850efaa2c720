/*
 * Holds one class record as a plain bean that the xUtils database layer stores in table
 * c_class_tab, keyed by classID. Every instance field has a public getter and setter, and no
 * method adds logic, so values go in and come out unchanged. The class is Serializable, so a whole
 * record can be passed around as one object, for example as an intent extra or inside a bundle.
 */
package com.syrarel.table;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The database uses this table name, not the Java class name. Renaming the class keeps existing
 * rows, while changing this string points the entity at a different table.
 */
@Table(name = "c_class_tab")
public class Classes implements Serializable {
	/**
	 * The version id is fixed, so adding or removing a field does not change it. Data serialized
	 * before such a change can then still be read back, with any new fields left at their
	 * defaults.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * With NoAutoIncrement the database does not generate the key, so the caller must set classID
	 * before saving. If it is left at the default 0, different classes would all use the same key
	 * 0.
	 */
	@Id(column = "classID")
	@NoAutoIncrement
	private int classID;
	private String code;
	
	private String name;
	private int status;
	private int life;
	private String zzhxl;
	private int userID;
	private String title;
	private long createDate;
	private int activityid;
	private int applycount;
	private int students;
    public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	private String lastMsg;
    private String classLogo;

	public String getClassLogo() {
		return classLogo;
	}

	public void setClassLogo(String classLogo) {
		this.classLogo = classLogo;
	}

	public int getStudents() {
		return students;
	}

	public void setStudents(int students) {
		this.students = students;
	}

	public int getActivityid() {
		return activityid;
	}

	public void setActivityid(int activityid) {
		this.activityid = activityid;
	}

	public int getApplycount() {
		return applycount;
	}

	public void setApplycount(int applycount) {
		this.applycount = applycount;
	}

	public String getZzhxl() {
		return zzhxl;
	}

	public void setZzhxl(String zzhxl) {
		this.zzhxl = zzhxl;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	/**
	 * Unlike the other fields, this one starts with a capital letter. Renaming it also changes its
	 * column name in the table.
	 */
	private String Inzht;

	public String getInzht() {
		return Inzht;
	}

	public void setInzht(String inzht) {
		Inzht = inzht;
	}

	private boolean showYear;

	public boolean isShowYear() {
		return showYear;
	}

	public void setShowYear(boolean showYear) {
		this.showYear = showYear;
	}

	private String className;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	private String rePractice;
	private String showAnswer;
	/**
	 * exitClassApproval is an int but joinClassApproval is a String, so code that compares or
	 * copies the two approval settings must convert between the two types.
	 */
	private int exitClassApproval;
	private String joinClassApproval;

	public String getRePractice() {
		return rePractice;
	}

	public void setRePractice(String rePractice) {
		this.rePractice = rePractice;
	}

	public String getShowAnswer() {
		return showAnswer;
	}

	public void setShowAnswer(String showAnswer) {
		this.showAnswer = showAnswer;
	}

	public int getExitClassApproval() {
		return exitClassApproval;
	}

	public void setExitClassApproval(int exitClassApproval) {
		this.exitClassApproval = exitClassApproval;
	}

	public String getJoinClassApproval() {
		return joinClassApproval;
	}

	public void setJoinClassApproval(String joinClassApproval) {
		this.joinClassApproval = joinClassApproval;
	}

	public String getCoursesID() {
		return coursesID;
	}

	public void setCoursesID(String coursesID) {
		this.coursesID = coursesID;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	private String coursesID;
	private String groupID;
	private String teaname;

	public int getClassID() {
		return classID;
	}

	public void setClassID(int classID) {
		this.classID = classID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLife() {
		return life;
	}

	public void setLife(int life) {
		this.life = life;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	private String year;

	public String getTeaname() {
		return teaname;
	}

	public void setTeaname(String teaname) {
		this.teaname = teaname;
	}
}

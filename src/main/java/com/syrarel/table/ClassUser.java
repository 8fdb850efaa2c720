/*
 * A bean with no logic of its own: each field holds one column of a class-membership row and is
 * read and written only through its getter and setter pair.
 */
package com.syrarel.table;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * Persisted by xUtils DbUtils in table c_classuser_tab: one row links a class to a user.
 */
@Table(name = "c_classuser_tab")
public class ClassUser implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable as long as the field layout is kept
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Without NoAutoIncrement, which UserInfo uses, xUtils treats this int key as auto-increment,
	 * so the database assigns it on insert.
	 */
	@Id(column = "id")
	private int id;
	private int classID;
	private int userID;
	private int userType;
	private int status;
	private Date joinDate;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getClassID() { return classID; }
	public void setClassID(int classID) { this.classID = classID; }
	public int getUserID() { return userID; }
	public void setUserID(int userID) { this.userID = userID; }
	public int getUserType() { return userType; }
	public void setUserType(int userType) { this.userType = userType; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public Date getJoinDate() { return joinDate; }
	public void setJoinDate(Date joinDate) { this.joinDate = joinDate; }
}

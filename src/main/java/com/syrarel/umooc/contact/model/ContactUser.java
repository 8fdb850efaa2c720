/*
 * Holds a contact's account fields and adapts them to the chat library's UserProfileSummary.
 * There, the avatar field doubles as the avatar URL and the integer sex becomes a gender type.
 */
package com.syrarel.umooc.contact.model;

import com.mivatro.chatlib.business.UserProfileSummary;
import com.tencent.TIMFriendGenderType;

import java.io.Serializable;

/**
 * A contact; its IM id is the user name. Sex 0 is female.
 */
public class ContactUser implements Serializable, UserProfileSummary {
	private static final long serialVersionUID = 1L;
	/**
	 * The numeric account id. The chat identity uses userName, not this value.
	 */
	private int userID;
	private int groupID;
	private int role;
	private int sex;
	private String userName;
	private String name;
	private String avatar;
	private String studentID;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	@Override
	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setStudentID(String studentID) {
		this.studentID = studentID;
	}

	@Override
	public String getIdentify() {
		return userName;
	}

	@Override
	public String getAvatarUrl() {
		return avatar;
	}

	@Override
	public TIMFriendGenderType getUserSex() {
		// An unset sex stays 0 and so reads as Female. Every non-zero value, such as 1 or 2, maps
		// to Male.
		return sex == 0 ? TIMFriendGenderType.Female : TIMFriendGenderType.Male;
	}
}

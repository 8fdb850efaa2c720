/*
 * A stored user that also serves as the chat library's profile summary. The interface methods hand
 * out the user name as identity and the avatar as URL, and they map the int sex to a gender.
 * onClick copies the display fields into a ContactUser to open the profile screen. The row key is
 * the server's id, so a caller must set userID before saving.
 */
package com.syrarel.table;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.mivatro.chatlib.business.UserProfileSummary;
import com.syrarel.umooc.contact.model.ContactUser;
import com.syrarel.umooc.message.activity.PersonInfoActivity;
import com.tencent.TIMFriendGenderType;

import java.io.Serializable;

/**
 * Persisted by xUtils DbUtils in table u_user_tab, keyed by the server's userID.
 */
@Table(name = "u_user_tab")
public class UserInfo implements Serializable, UserProfileSummary {
	private static final long serialVersionUID = 1L;
	/**
	 * These codes are for the role field; this class never compares role against them and only
	 * passes role on unchanged in onClick.
	 */
	public static final int ROLE_CTF = 7;
	public static final int ROLE_TEA = 8;
	public static final int ROLE_STU = 9;

	/**
	 * With NoAutoIncrement, xUtils saves under the assigned userID instead of generating one, so
	 * an unset field saves under key 0.
	 */
	@Id(column = "userID")
	@NoAutoIncrement
	private int userID;
	private String userName;
	private String loginName;
	private String name;
	private String email;
	private String telphone;
	private String studentID;
	private String avatar;
	private String remark;
	private int role;
	private int sex;

	/**
	 * Opens this user's profile page (contact mode of PersonInfoActivity).
	 */
	public void onClick(Context context) {
		// Only seven display fields are copied: userID, userName, name, avatar, studentID, role
		// and sex. loginName, email, telphone and remark are not passed to the profile screen.
		ContactUser contact = new ContactUser();
		contact.setUserID(userID);
		contact.setUserName(userName);
		contact.setName(name);
		contact.setAvatar(avatar);
		contact.setStudentID(studentID);
		contact.setRole(role);
		contact.setSex(sex);
		// No new-task flag is added, so context should be an Activity; starting an activity from a
		// non-activity context without that flag fails on Android.
		Intent intent = new Intent(context, PersonInfoActivity.class);
		// The copied contact travels under the extra key "user", so the receiving screen must read
		// that same key.
		intent.putExtra("user", contact);
		context.startActivity(intent);
	}

	/**
	 * The IM identity is the user name (as for contacts).
	 */
	@Override
	public String getIdentify() { return userName; }

	/**
	 * The stored avatar is returned as is, so it is null when no avatar was set.
	 */
	@Override
	public String getAvatarUrl() { return avatar; }

	/**
	 * Only 0 maps to Female; every other value, including 1 or an unknown code such as 5, maps to
	 * Male.
	 */
	@Override
	public TIMFriendGenderType getUserSex() { return sex == 0 ? TIMFriendGenderType.Female : TIMFriendGenderType.Male; }

	public int getUserID() { return userID; }
	public void setUserID(int userID) { this.userID = userID; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getLoginName() { return loginName; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getTelphone() { return telphone; }
	public void setTelphone(String telphone) { this.telphone = telphone; }
	public String getStudentID() { return studentID; }
	public void setStudentID(String studentID) { this.studentID = studentID; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public String getRemark() { return remark; }
	public void setRemark(String remark) { this.remark = remark; }
	public int getRole() { return role; }
	public void setRole(int role) { this.role = role; }
	public int getSex() { return sex; }
	public void setSex(int sex) { this.sex = sex; }
}

/*
 * Carries a comment's fields through Intents as a Parcelable. A Parcel has no field names, so
 * writeToParcel and createFromParcel must handle the same fields in exactly the same order.
 */
package com.syrarel.umooc.courseparse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/** A course comment or reply; passed between screens as a Parcelable extra. */
public class Comment implements Parcelable {

	private String id;
	private String content;
	private String courseId;
	private String userId;
	private String userName;
	private Date date;
	private int replyCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(content);
		out.writeString(courseId);
		out.writeString(userId);
		out.writeString(userName);
		// A null date is written as -1 and read back as null. A real date of exactly -1 ms from
		// the epoch would also come back as null.
		out.writeLong(date == null ? -1 : date.getTime());
		out.writeInt(replyCount);
	}

	public static final Creator<Comment> CREATOR = new Creator<Comment>() {
		@Override
		public Comment createFromParcel(Parcel in) {
			// Fields are assigned directly because the Creator is nested in Comment and can reach
			// its private fields.
			Comment c = new Comment();
			c.id = in.readString();
			c.content = in.readString();
			c.courseId = in.readString();
			c.userId = in.readString();
			c.userName = in.readString();
			long time = in.readLong();
			c.date = time == -1 ? null : new Date(time);
			c.replyCount = in.readInt();
			return c;
		}

		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};
}

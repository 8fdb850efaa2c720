/*
 * A bookmark for a page, lesson and section, with a date and text. xUtils' @Table annotation maps
 * it to the c_bookmark_tab table. It can also be passed between Android components as a Parcelable
 * and stored through Java serialization. writeToParcel and CREATOR must mirror each other for a
 * bookmark to survive a parcel round trip.
 */
package com.syrarel.umooc.courseparse;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "c_bookmark_tab")
public class StoreCourseBookmark implements android.os.Parcelable,Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The page and lesson numbers start at 0, the date at null and the text at "". mSection,
	 * declared further down, also defaults to 0.
	 */
	private int mPage = 0;
	private int mLesson = 0;
	private Date mDate = null;
	private String mText = "";
	
	public int getPage() {
		return mPage;
	}
	
	public void setPage(int page) {
		mPage = page;
	}
	
	public int getLesson() {
		return mLesson;
	}
	
	public void setLesson(int lesson) {
		mLesson = lesson;
	}
	
	public Date getDate() {
		return mDate;
	}
	
	public void setDate(Date date) {
		mDate = date;
	}
	
	public String getText() {
		return mText;
	}
	
	public void setText(String text) {
		mText = text;
	}


	private int mSection;
	public int getSection() {
		return mSection;
	}

	public void setSection(int section) {
		mSection = section;
	}
	
	
	@Override
	public int describeContents() {
		// Returns 0 because none of the fields is a file descriptor.
		return 0;
	}


	/**
	 * The write order must match createFromParcel: page, lesson, date as epoch milliseconds, text,
	 * then section. mDate must be set before writing.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeInt(mPage);
		dest.writeInt(mLesson);
		dest.writeLong(mDate.getTime());
		dest.writeString(mText);
		dest.writeInt(mSection);
	}

	
/**
 * Reads the five values in the order writeToParcel wrote them and rebuilds the date from its epoch
 * milliseconds. The text comes back as it was written, including null.
 */
public static final Parcelable.Creator<StoreCourseBookmark> CREATOR = new Parcelable.Creator<StoreCourseBookmark>() {

 @Override
 public StoreCourseBookmark createFromParcel(Parcel source) {
  int page = source.readInt();
  int lesson = source.readInt();  
  long time  = source.readLong();
  String text = source.readString();
  int section = source.readInt();
  
  StoreCourseBookmark s = new StoreCourseBookmark();
  s.setPage(page);
  s.setLesson(lesson);
  s.setDate(new Date(time));
  s.setText(text);
  s.setSection(section);
  
  return s;
 }
  
 @Override  
 public StoreCourseBookmark[] newArray(int size){  
  return new StoreCourseBookmark[size];  
 }
};

}

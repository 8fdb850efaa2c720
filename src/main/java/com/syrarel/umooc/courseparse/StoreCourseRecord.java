/*
 * A course learning record: the last page index, total time, score, last time, a list of page
 * indexes and a learned flag. It travels between Android components as a Parcelable. writeToParcel
 * and CREATOR handle the fields in the same order.
 */
package com.syrarel.umooc.courseparse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public class StoreCourseRecord implements Parcelable {

	/**
	 * Starts at -1 rather than 0, so it differs from every non-negative page index until
	 * setLastPage is called.
	 */
	private int mLastPage = -1;
	private long mTotalTime = 0;
	private int mScore = 0;
	private Date mLastTime;
	/**
	 * Null until set, but after a parcel round trip it is never null, because createFromParcel
	 * always supplies a new list.
	 */
	private ArrayList<Integer> mPages;
	private boolean learned;

	public boolean isLearned() {
		return learned;
	}

	public void setLearned(boolean learned) {
		this.learned = learned;
	}

	public int getLastPage() {
		return mLastPage;
	}
	
	public void setLastPage(int lastPage) {
		mLastPage = lastPage;
	}
	
	public long getTotalTime() {
		return mTotalTime;
	}
	
	public void setTotalTime(long totalTime) {
		mTotalTime = totalTime;
	}
	
	public int getScore() {
		return mScore;
	}
	
	public void setScore(int score) {
		mScore = score;
	}
	
	public Date getLastTime() {
		return mLastTime;
	}
	
	public void setLastTime(Date lastTime) {
		mLastTime = lastTime;
	}
	
	public ArrayList<Integer> getPages() {
		return mPages;
	}
	
	public void setPages(ArrayList<Integer> pages) {
		mPages = pages;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	/**
	 * The write order must match createFromParcel: last page, total time, score, last time as
	 * epoch milliseconds, then the pages list and the learned flag. mLastTime must be set before writing.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mLastPage);
		dest.writeLong(mTotalTime);
		dest.writeInt(mScore);
		dest.writeLong(mLastTime.getTime());
		dest.writeList(mPages);
		// The flag is written as a single byte, 1 for true and 0 for false; any non-zero byte is
		// read back as true.
		dest.writeByte((byte) (learned ? 1 : 0));
	}
	
	public static final Parcelable.Creator<StoreCourseRecord> CREATOR = new Parcelable.Creator<StoreCourseRecord>() {

		 // readList fills a raw list, which is why the unchecked warning is suppressed.
		 @SuppressWarnings("unchecked")
		@Override
		 public StoreCourseRecord createFromParcel(Parcel source) {
		  // Reads values in exactly the order writeToParcel wrote them; changing one side alone
		  // shifts every later read.
		  int lastPage = source.readInt();
		  long totalTime  = source.readLong();
		  int score = source.readInt();
		  long lastTime = source.readLong();
		  ArrayList<Integer> pages = new ArrayList<Integer>();
		  // Passes Integer's class loader so the boxed values can be read; readList appends them
		  // to the new empty list.
		  source.readList(pages, Integer.class.getClassLoader());
		  boolean learned = source.readByte() != 0;
		  
		  StoreCourseRecord s = new StoreCourseRecord();
		  s.setLastPage(lastPage);
		  s.setTotalTime(totalTime);
		  s.setScore(score);
		  s.setLastTime(new Date(lastTime));
		  s.setPages(pages);
		  s.setLearned(learned);
		  
		  return s;
		 }
		  
		 @Override  
		 public StoreCourseRecord[] newArray(int size){  
		  return new StoreCourseRecord[size];  
		 }
	};

}

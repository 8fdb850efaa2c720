/*
 * Video item holding a video path and a cover path; getResources reports both.
 */
package com.syrarel.umooc.courseparse;

import java.util.ArrayList;

public class LessonVideoItem extends LessonSectionItem {

	private String mVideo;
	private String mCover;
	
	public LessonVideoItem() {
		super(LESSON_SECTION_ITEM_TYPE_VIDEO);
	}

	public String getVideo() {
		return mVideo;
	}

	/**
	 * Replaces every space with %20, so "a b.mp4" becomes "a%20b.mp4"; null stays null.
	 */
	public void setVideo(String video) {
		mVideo = video;
		mVideo = (mVideo != null && mVideo.indexOf(" ") != -1) ? mVideo.replace(" ", "%20") : mVideo; 
	}

	public String getCover() {
		return mCover;
	}

	public void setCover(String cover) {
		mCover = cover;
	}
	
	@Override
	public ArrayList<String> getResources(){
		ArrayList<String> list = new ArrayList<String>();
		list.add(mCover);
		list.add(mVideo);
		return list;
	}



	
}

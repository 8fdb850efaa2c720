/*
 * Audio lesson item with type code 18 that carries a direction, an audio URL, a cover image URL
 * and a transcript. The two URLs have spaces escaped on set and are the item's resources.
 */
package com.syrarel.umooc.courseparse;

import java.util.ArrayList;

public class LessonLEIAudioItem extends LessonSectionItem {

	private String mDirection;
	private String mAudio;
	private String mCover;
	private String mTranscript;

	public LessonLEIAudioItem() {
		super(18);
	}

	public String getDirection() {
		return mDirection;
	}

	public void setDirection(String direction) {
		this.mDirection = direction;
	}

	public String getAudio() {
		return mAudio;
	}

	public void setAudio(String audio) {
		// Each space becomes %20, so "track 1.mp3" is stored as "track%201.mp3"; null stays null.
		if (audio != null && audio.indexOf(" ") != -1) {
			this.mAudio = audio.replace(" ", "%20");
		} else {
			this.mAudio = audio;
		}
	}

	public String getCover() {
		return mCover;
	}

	public void setCover(String cover) {
		if (cover != null && cover.indexOf(" ") != -1) {
			this.mCover = cover.replace(" ", "%20");
		} else {
			this.mCover = cover;
		}
	}

	public String getTranscript() {
		return mTranscript;
	}

	public void setTranscript(String transcript) {
		this.mTranscript = transcript;
	}
	
	@Override
	public ArrayList<String> getResources() {
		// Cover comes first, then audio; either one may be null if it was never set.
		ArrayList<String> resources = new ArrayList<String>();
		resources.add(mCover);
		resources.add(mAudio);
		return resources;
	}
	
}

/*
 * Holds one audio response record made of a type code and six string fields. Its string getters
 * return an empty string in place of null, so callers can compare or concatenate without null
 * checks. The type stays -1 until setType is called.
 */
package com.syrarel.umooc.courseparse;

import java.io.Serializable;

public class LessonLEIAudioResponse implements Serializable, Cloneable {

	private int mType = -1;
	private String mAudio;
	private String mPlayback;
	private String mModel;
	private String mText;
	private String mRecord;
	private String mPrototype;

	public String getAudio() {
		return mAudio == null ? "" : mAudio;
	}

	public void setAudio(String audio) {
		// Only the audio and model setters turn spaces into %20; playback, text, record and
		// prototype are stored as given.
		if (audio != null && audio.indexOf(" ") != -1) {
			this.mAudio = audio.replace(" ", "%20");
		} else {
			this.mAudio = audio;
		}
	}

	public String getPlayback() {
		return mPlayback == null ? "" : mPlayback;
	}

	public void setPlayback(String playback) {
		mPlayback = playback;
	}

	public String getModel() {
		return mModel == null ? "" : mModel;
	}

	public void setModel(String model) {
		if (model != null && model.indexOf(" ") != -1) {
			this.mModel = model.replace(" ", "%20");
		} else {
			this.mModel = model;
		}
	}

	public String getText() {
		return mText == null ? "" : mText;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public String getRecord() {
		return mRecord == null ? "" : mRecord;
	}

	public void setRecord(String record) {
		this.mRecord = record;
	}

	public String getPrototype() {
		return mPrototype == null ? "" : mPrototype;
	}

	public void setPrototype(String mPrototype) {
		this.mPrototype = mPrototype;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

}

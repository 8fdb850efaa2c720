package com.syrarel.umooc.courseparse;

import java.io.Serializable;

/**
 * One audio file and its transcript in a LessonLEIAudioTextItem.
 */
public class LessonLEIAudioText implements Serializable {

	private String audio;
	private String text;

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public void setText(String text) {
		this.text = text;
	}
}

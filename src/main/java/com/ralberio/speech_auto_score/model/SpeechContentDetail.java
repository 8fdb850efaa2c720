/*
 * Holds one scored unit of a speech evaluation; the JSON constructor reads an integer score and
 * the text under key "char", leaving phone null.
 */
package com.ralberio.speech_auto_score.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechContentDetail {
	
	public SpeechContentDetail(JSONObject detailJson) throws JSONException{
		this.score=detailJson.getInt("score");
		this.text=detailJson.getString("char");
	}
	public SpeechContentDetail() {
	}
	public String text;
	public String phone;
	public float score;
}

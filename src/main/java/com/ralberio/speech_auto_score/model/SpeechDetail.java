/*
 * Parses a speech-evaluation response into public fields and keeps the raw JSON text in
 * returnJson. refText, tokenId and recordId are required, since getString throws JSONException
 * when a key is missing. score comes from result.overall, else result.conf, else 0; delaytime and
 * the details array are optional.
 */
package com.ralberio.speech_auto_score.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechDetail {
	public SpeechDetail(JSONObject jsonObject) throws JSONException {
		returnJson = jsonObject.toString();
		text = jsonObject.getString("refText");
		tokenId = jsonObject.getString("tokenId");
		recordId = jsonObject.getString("recordId");
		JSONObject result = null;
		if (jsonObject.has("result"))
			result = jsonObject.getJSONObject("result");
		if (result != null && result.has("overall"))
			score = result.getInt("overall");
		else if (result != null && result.has("conf")) {
			// confidence-only result: keep it and skip the remaining fields
			score = result.getInt("conf");
			return;
		} else
			score = 0;
		// Reached only when conf was absent, so this gives the same overall value or 0 again; a
		// conf score never reaches this line.
		score = (result != null && result.has("overall")) ? result
				.getInt("overall") : 0f;
		this.evaluateTime = (result != null && result.has("delaytime")) ? result
				.getLong("delaytime") : 0l;
		// details must be a JSONArray; any other type leaves speechContentDetails null.
		if (result != null && result.has("details")
				&& (result.get("details") instanceof JSONArray)) {
			JSONArray details = result.getJSONArray("details");
			if (details != null) {
				speechContentDetails = new ArrayList<SpeechContentDetail>();
				for (int i = 0; i < details.length(); i++) {
					JSONObject detailJson = details.getJSONObject(i);
					// A malformed entry throws JSONException and aborts the whole constructor.
					SpeechContentDetail speechContentDetail = new SpeechContentDetail(
							detailJson);
					speechContentDetails.add(speechContentDetail);
				}
			}
		}
	}

	public SpeechDetail() {
	}

	public List<SpeechContentDetail> speechContentDetails;
	public String text;
	public float score;
	public long evaluateTime;
	public String tokenId;
	public String recordId;
	/**
	 * type, startTime, audioUrl and localRecPath are never set by the JSON constructor.
	 */
	public int type;
	public String startTime;
	public String returnJson;
	public String audioUrl;
	public String localRecPath;
}

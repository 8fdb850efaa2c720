/*
 * Background worker for two kinds of intents, which it handles one at a time on the IntentService
 * thread. A speech-evaluation intent carries a serialized UMEvaluateRecord. The record is posted
 * to the backend, and an analytics event is sent when it is a request or a failed response. An
 * ACTION_MobclickAgent intent forwards an analytics event, taken either from a map extra holding
 * an "action" entry or from a plain "action" string extra.
 */
package com.syrarel.umooc.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.JsonRequestParams;
import com.ralberio.okhttp.RequestCall;
import com.syrarel.umooc.model.UMEvaluateRecord;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.WebURLConstans;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;

public class AppService extends IntentService {
	public AppService(String name) {
		super(name);
	}

	public AppService() {
		super("AppService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		connectivityManager.getActiveNetworkInfo();

		// The action string for an evaluation is the simple class name of UMEvaluateRecord, and
		// the record extra uses the same key.
		if (UMEvaluateRecord.class.getSimpleName()
				.equals(intent.getAction())) {
			UMEvaluateRecord record = (UMEvaluateRecord) intent
					.getSerializableExtra(UMEvaluateRecord.class
							.getSimpleName());
			recordEvaluate(record);
			// The record is posted first, then one event is chosen. A request record logs
			// "SpeechEvaluator", a response that failed logs "SpeechEvaluatorError", and a
			// successful response logs nothing.
			if (!record.isResponse()){
				LogUtil.err("SpeechEvaluator");
				MobclickAgent.onEvent(getApplicationContext(),
						"SpeechEvaluator");
			} else if (!record.isSuccess()){
				LogUtil.err("SpeechEvaluatorError");
				MobclickAgent.onEvent(getApplicationContext(),
						"SpeechEvaluatorError");
			}
		} else if (intent.getAction().equals(ACTION_MobclickAgent)) {
			// In the map form, the "action" entry names the event, and the remaining entries
			// become its attributes.
			if (intent.hasExtra(MobclickAgent_KEY)) {
				HashMap<String, String> map = (HashMap<String, String>) intent
						.getExtras().get(MobclickAgent_KEY);
				String action = map.get("action");
				// Removes "action" so it is not also sent as an attribute.
				map.remove("action");
				MobclickAgent.onEvent(this, action, map);
			} else {
				String action = intent.getStringExtra("action");
				MobclickAgent.onEvent(this, action);
			}
		}
	}

	private void recordEvaluate(UMEvaluateRecord record) {
		// Request records go to addRequest, and response records switch the path to addResponse.
		String url = String.format("%s/study/spokenRecord/addRequest", WebURLConstans.BACKEND_SERVICE_HOST);
		if (record.isResponse())
			url = String.format("%s/study/spokenRecord/addResponse", WebURLConstans.BACKEND_SERVICE_HOST);
		JsonRequestParams jsonRequestParams = new JsonRequestParams(url);
		try {
			// The first five fields are sent as strings through String.valueOf, so a null value
			// becomes the text "null". The last four keep their own types.
			jsonRequestParams.putJsonValue("userID", String.valueOf(record.getUserID()));
			jsonRequestParams.putJsonValue("device", String.valueOf(record.getDevice()));
			jsonRequestParams.putJsonValue("refText", String.valueOf(record.getRefText()));
			jsonRequestParams.putJsonValue("evaluateType", String.valueOf(record.getEvaluateType()));
			jsonRequestParams.putJsonValue("timceConsuming", String.valueOf(record.getEvaluateTime()));
			jsonRequestParams.putJsonValue("extraInfo", record.getExtraInfo());
			jsonRequestParams.putJsonValue("isSuccess", record.isSuccess());
			jsonRequestParams.putJsonValue("returnCode", record.getReturnCode());
			jsonRequestParams.putJsonValue("score", record.getScore());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			RequestCall.ResponseResult responseResult = HttpUtils.postCall(jsonRequestParams).execute();
			LogUtil.err(responseResult.getData());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final String ACTION_MobclickAgent = "ACTION_MobclickAgent";
	public static final String MobclickAgent_KEY = "map";

}

/*
 * A Serializable record stamped at creation with the app version code, version name and time;
 * extrJsonInfo turns these, plus device fields from AppUtils, into a JSON string.
 */
package com.syrarel.core.model;

import com.syrarel.core.utils.AppUtils;
import com.syrarel.umooc.LEIApplication;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordModel implements Serializable {

	private static final long serialVersionUID = 0L;

	public int appVersion = AppUtils.version(LEIApplication.getInstance());

	public String appVersionName = AppUtils.versionName(LEIApplication.getInstance());

	/**
	 * Set by the field initializer, so this is the construction time, not the time extrJsonInfo
	 * runs.
	 */
	public long sysTime = System.currentTimeMillis();

	public RecordModel() {
		super();
	}

	public String extrJsonInfo() {
		// Stays empty if a put fails with JSONException.
		String finalJson = "";

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appVersion", appVersion);
			jsonObject.put("appVersionName", appVersionName);
			jsonObject.put("sysTime", sysTime);

			jsonObject.put("phoneName", AppUtils.phoneName);
			jsonObject.put("phoneSDK", AppUtils.phoneSDK);
			jsonObject.put("phoneVersion", AppUtils.phoneVersion);

			finalJson = jsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return finalJson;
	}
}

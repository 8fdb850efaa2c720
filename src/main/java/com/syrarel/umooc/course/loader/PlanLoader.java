/*
 * Fetches a course's plan visibility from the backend at three levels (course units, activities of
 * a unit, one section) and caches array responses in ACache under the request URL. Unit and
 * activity requests first replay any cached response through handleSucceed, then run the network
 * GET, so the callback can fire twice. Parsing fills mIndexs with IDs of hidden units or sections
 * and mPlanned with UnitPlan entries; handleSucceed hands both to IPlanCallback and handleFail
 * forwards err_msg to both failure methods. The shared request_type, set by each request method,
 * picks the parsing branch in handleResponse, so a later request call changes how a pending
 * response is parsed.
 */
package com.syrarel.umooc.course.loader;

import android.content.Context;

import com.syrarel.umooc.courseparse.Lesson;
import com.syrarel.umooc.loader.BaseLoader;
import com.syrarel.umooc.model.plan.UnitPlan;
import com.syrarel.umooc.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanLoader extends BaseLoader {

	/**
	 * Values of request_type, one per request method.
	 */
	private final int LESSON = 1, ACTIVITY = 2, SECTION = 3;

	/**
	 * IDs whose entry has isHide true; cleared and rebuilt on every parse.
	 */
	private Set<Integer> mIndexs;

	private IPlanCallback mIPlanCallback;
	private UnitPlan plan;

	/**
	 * Unit ID to plan; for a section request it holds a single entry under key 1.
	 */
	private HashMap<Integer, UnitPlan> mPlanned;
	

	public PlanLoader(Context context) {
		super(context);
	}

	// 课程被隐藏的单元部分
	public void requestCourseLesson(int userID, int cId,  int classID) {

		// Must be set before executeGet because handleResponse switches on it; the URL path order
		// is course, user, class.
		request_type = LESSON;
		setUrl(String.format("%s/courses/coursePlan/%d/%d/%d", BACKEND_SERVICE_HOST, cId, userID, classID));

		// The cache is keyed by getUrl, so this has to follow setUrl.
		responseCacheDataLesson();
		executeGet();

	}

	// 课程被隐藏的活动部分
	public void requestCourseActivity(int userID, int cId, int lId,
			int classID) {

		request_type = ACTIVITY;
		// Path order here is course, lesson, user, class.
		setUrl(String.format("%s/courses/coursePlan/%d/%d/%d/%d", BACKEND_SERVICE_HOST, cId,
				lId, userID, classID));

		responseCacheData();
		executeGet();
	}

	public void requestCourseActivity(int userID, int cId, int lId, int sId,
			int classID) {

		// The section request has no cache replay, and its reply is a single object rather than an
		// array.
		request_type = SECTION;
		setUrl(String.format("%s/courses/coursePlan/%d/%d/%d/%d/%d",
				BACKEND_SERVICE_HOST, cId, lId, sId, userID,
				classID));

		executeGet();
	}

	@Override
	public boolean handleResponse(String repsonse) {

		boolean flag = false;
		// Any non-empty response yields true, even when the LESSON parsing fails. Only an
		// ACTIVITY or SECTION parse failure returns false.
		if (StringUtil.valid(repsonse)) {

			flag = true;
			JSONArray json;
			// Because LESSON falls into ACTIVITY, mIndexs built by the lesson parse is cleared and
			// rebuilt by jsonArrayToHashSet, while mPlanned from the lesson parse is kept.
			switch (request_type) {
			case LESSON:
				try {
					json = new JSONArray(repsonse);
					ACache.get(mContext).put(getUrl(), json);
					jsonArrayToHashSetLesson(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// the lesson response is also read as a list of hidden units
			case ACTIVITY:
				try {
					json = new JSONArray(repsonse);
					ACache.get(mContext).put(getUrl(), json);
					jsonArrayToHashSet(json);
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				break;
			case SECTION:
				try {
					// Replaces mPlanned with one plan holding only isHide; mIndexs is left as it
					// was.
					JSONObject jsonObject = new JSONObject(repsonse);
					plan = new UnitPlan();
					plan.isHide = jsonObject.getBoolean("isHide");
					mPlanned = new HashMap<Integer, UnitPlan>();
					mPlanned.put(1, plan);
				} catch (JSONException e) {
					return false;
				}
				break;
			default:
				break;
			}

		}

		return flag;
	}

	/**
	 * Any cache read or parse error is swallowed and the network request proceeds; handleSucceed
	 * runs only when a cached string exists.
	 */
	private void responseCacheData() {
		try {
			String cache = ACache.get(mContext).getAsString(getUrl());
			if (StringUtil.valid(cache)) {
				jsonArrayToHashSet(ACache.get(mContext).getAsJSONArray(
						getUrl()));
				 handleSucceed();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * For [{"isHide":true,"unitID":5},{"isHide":false,"unitID":6},{"isHide":true,"sectionID":9}]
	 * the set becomes {5, 9}; unitID is checked before sectionID, and an element without isHide
	 * throws and stops the loop.
	 */
	private void jsonArrayToHashSet(JSONArray array) throws JSONException {

		if (mIndexs == null)
			mIndexs = new HashSet<Integer>();
		else
			mIndexs.clear();

		if (array == null || array.length() == 0)
			return;

		JSONObject jsonObject;
		for (int i = 0; i < array.length(); i++) {

			jsonObject = array.getJSONObject(i);

			if (jsonObject.getBoolean("isHide")) {
				if (jsonObject.has("unitID")) {
					mIndexs.add(jsonObject.getInt("unitID"));
				} else if (jsonObject.has("sectionID")) {
					mIndexs.add(jsonObject.getInt("sectionID"));
				}
			}

		}
	}

	private void responseCacheDataLesson() {
		try {
			String cache = ACache.get(mContext).getAsString(getUrl());
			if (StringUtil.valid(cache)) {
				jsonArrayToHashSetLesson(ACache.get(mContext).getAsJSONArray(
						getUrl()));
				// The same cached array is parsed twice so that both mPlanned and mIndexs are
				// filled, mirroring the LESSON fallthrough.
				jsonArrayToHashSet(ACache.get(mContext).getAsJSONArray(
						getUrl()));
				handleSucceed();
			}

		} catch (Exception e) {

		}
	}
	

	
	/**
	 * Each element must carry unitID, unitName and isHide as integer, string and boolean; an empty
	 * or null array leaves mPlanned empty but not null.
	 */
	private void jsonArrayToHashSetLesson(JSONArray array) throws JSONException {

		if (mIndexs == null)
			mIndexs = new HashSet<Integer>();
		else
			mIndexs.clear();

		mPlanned = new HashMap<Integer, UnitPlan>();

		if (array == null || array.length() == 0)
			return;

		JSONObject jsonObject;
		UnitPlan unitPlan;
		for (int i = 0; i < array.length(); i++) {
			
			unitPlan = new UnitPlan();

			jsonObject = array.getJSONObject(i);

			int unitID = (int) jsonObject.get("unitID");
			String unitName = (String) jsonObject.get("unitName");
			Boolean isHide = (Boolean) jsonObject.get("isHide");
			Lesson lesson = new Lesson();

			mPlanned.put(unitID, unitPlan);
			unitPlan.unitID = unitID;
			unitPlan.unitName = unitName;
			unitPlan.isHide = isHide;

			// planDate is read only when state is present; its startDate and endDate are expected
			// as long values.
			if (jsonObject.has("state")) {
				String state = (String) jsonObject.get("state");
				unitPlan.state = state;

				if (jsonObject.has("planDate")) {
					JSONObject json = jsonObject.getJSONObject("planDate");

					long startDate = (long) json.get("startDate");
					long endDate = (long) json.get("endDate");
					String phase = (String) json.get("phase");
					unitPlan.newPlanDate().startDate = startDate;
					unitPlan.newPlanDate().endDate = endDate;
					unitPlan.newPlanDate().phase = phase;
				}
			}

		}
	}

	@Override
	public void handleSucceed() {

		// Both collections are passed as they stand and may be null if no parse has run yet.
		if (mIPlanCallback != null){
			mIPlanCallback.onRequestSuccessed(mIndexs);
			mIPlanCallback.onRequestSuccessedLesson(mPlanned);
		}
			
	}

	@Override
	public void handleCancel() {

	}

	@Override
	public void handleFail() {

		if (mIPlanCallback != null){
			mIPlanCallback.onRequestFailed(err_msg);
			mIPlanCallback.onRequestFailedLesson(err_msg);
		}
			
	}

	@Override
	public void handleDestroy() {

	}

	public interface IPlanCallback {

		void onRequestSuccessed(Set<Integer> set);
		
		void onRequestFailed(String err_msg);
		
		void onRequestSuccessedLesson(HashMap<Integer, UnitPlan> planed);
		
		void onRequestFailedLesson(String err_msg);
	}

	public void setIPlanCallback(IPlanCallback mIPlanCallback) {
		this.mIPlanCallback = mIPlanCallback;
	}

}

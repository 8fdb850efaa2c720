/*
 * Reports events by starting AppService with an intent whose action is ACTION_MobclickAgent. Each
 * event method writes an error text and an action name into the shared static map, then calls
 * startRecord, which sends it from the application's last activity. getInstance reloads the user
 * name and id from the account manager on every call, so the reports use whoever is logged in at
 * that moment.
 */
package com.syrarel.umooc.util;

import android.app.Activity;
import android.content.Intent;

import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.service.AppService;

import java.util.HashMap;

public class UmengRecordUtil {
	
	/**
	 * One map is shared by all callers, and each event overwrites the error and action keys.
	 */
	private static HashMap<String, String> content =  new HashMap<String, String>();


	private static UmengRecordUtil umengRecordUtil = null;
	private Activity mActivity;

	private Intent intent;
	private static String userName ;
	private static String userId ;
	
	private String ACTION_KEY = "action";
	public static UmengRecordUtil getInstance() {
		
		userName = ManagerFactory.managerFactory().accountManager().getUserName();
		userId = ManagerFactory.managerFactory().accountManager().getUserId()+"";
		if (null == umengRecordUtil) {
			umengRecordUtil =new UmengRecordUtil();
		}
		return umengRecordUtil;
	}
    
	public void loginfail(String userId,String errmsg ) {
		content.put("error", String.format("userID=%s；errmsg=%s",userId,errmsg ));
		content.put("action","LOGIN_FAIL");
		startRecord(null);
	}
	
	public void downloadCourseFail(String userId,String errmsg,String courseName) {
		content.put("error", String.format("userID=%s;errmsg=%s;courseName;=%s",userId,errmsg,courseName));
		content.put("action","DOWNLOAD_COURSE_FAIL");
		startRecord(null);
	}
	
	public void scanCodeSuccess(String lessonIndex, String sectionIndex, String pageIndex ){
		// Unlike the other events, this one takes the user from the cached userName set in
		// getInstance, not from a parameter.
		content.put("error", String.format("userName=%s;lessonIndex=%s；sectionIndex=%s；pageIndex=%s",userName,lessonIndex,sectionIndex,pageIndex ));
		content.put("action","SCAN_CODE_SUCCESS");
		startRecord(null);
	}

	/**
	 * When action is null the map is sent, otherwise only the action string. With no last activity
	 * nothing is sent and the map is kept, so the next event overwrites the same keys.
	 */
	public void startRecord(String action){
		mActivity = LEIApplication.getInstance().getLastActivity();
		if(mActivity!=null){
			
 
			intent = new Intent(mActivity,AppService.class);
			
			if(action == null){
				intent.putExtra("map",content);
				 
			}else{
				intent.putExtra(ACTION_KEY, action);
			}
			
			intent.setAction("ACTION_MobclickAgent");
			mActivity.startService(intent);
			// Emptying the map after starting the service lets the next event begin with no
			// leftover keys.
			content.clear();
			
		}
	}
 
	
}

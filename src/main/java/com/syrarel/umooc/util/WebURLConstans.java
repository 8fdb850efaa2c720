/*
 * Collects the web addresses the app opens or calls. BACKEND_SERVICE_HOST comes from the
 * backend.host system property, or a default when it is unset. The backend constants below are
 * built by appending a path to it when the class initializes. The help pages use fixed hosts.
 */
package com.syrarel.umooc.util;

public class WebURLConstans {
	/**
	 * This field is not final. UploadUtil reads it each time an instance is constructed, so a
	 * later assignment changes the token URL of new uploaders but not the constants below.
	 */
	public static String BACKEND_SERVICE_HOST = System.getProperty("backend.host", "https://www.platform.example/ios/");
	
	
	public static final String FAQ = "http://help.helpdesk.example/?p=2545";
	public static final String FEATURE_USE_DESC = "http://help.platform.example/?p=2541";
	public static final String UPDATE_NOTIFY = "http://help.platform.example/?p=2523";
	public static final String RECOURSE_STU = BACKEND_SERVICE_HOST+"/static/view/pagestu/resource.html";
	public static final String RECOURSE_TEA = BACKEND_SERVICE_HOST+"/static/view/pages/resource.html";
	public static final String FORGETPWD = BACKEND_SERVICE_HOST+"/views/jsp/resetpassword/resetpassbyphone.jsp";
	public static final String REGISTER=BACKEND_SERVICE_HOST+"/static/view/accountstu/register.html";
	public static final String REGISTER_TEA = BACKEND_SERVICE_HOST+"/static/view/accounttea/register.html";
	public static final String CREAT_CLASS = BACKEND_SERVICE_HOST + "/static/view/accounttea/create-class.html";
	/**
	 * Addresses ending in = expect the caller to append a value, such as a class id, record id or
	 * token.
	 */
	public static final String INVITE_JOIN_CLASS = BACKEND_SERVICE_HOST + "/static/view/accounttea/invite-joinclass.html?classID=";
	public static final String HOMEWORK_INFO_TEA = BACKEND_SERVICE_HOST + "/static/view/pages/hw-status.html?id=";
	public static final String HOMEWORK_WRITE_INFO_STU =  BACKEND_SERVICE_HOST + "/static/view/pagestu/hw-info-writing.html?id=";
	public static final String HOMEWORK_UPLOAD_INFO_STU = BACKEND_SERVICE_HOST + "/static/view/pagestu/hw-info-upload.html?id=";
	public static final String HOMEWORK_TEST_INFO_STU = BACKEND_SERVICE_HOST + "/static/view/pagestu/hw-info-test.html?id=";
	public static final String HOMEWORK_SPOHEN_INFO_STU = BACKEND_SERVICE_HOST + "/static/view/pagestu/hw-info-spoken.html?id=";
	public static final String HOMEWORK_PROGRAM_INFO_STU = BACKEND_SERVICE_HOST + "/static/view/pagestu/hw-info-program.html?id=";
	
	public static final String ACTIVITY = BACKEND_SERVICE_HOST+"/views/jsp/activeCard.jsp?isMobile=true&token=";
	public static final String FEATURE_CONTENT = BACKEND_SERVICE_HOST + "/views/jsp/about/compare.html?isMobile=true&token=";
	public static final String JOIN_CLASS = BACKEND_SERVICE_HOST + "/views/jsp/joinClass.jsp?isMobile=true&token=";
}

/*
 * Defines string constants that name application events, so that every caller uses the same text
 * for each event id. The nested QuestionStoreEvent class groups the ids for the question store
 * apart from the rest.
 */
package com.syrarel.umooc.util;

public class ApplicationEvents {

    /**
     * The field name has a prefix that the value lacks. Code that compares raw text must use the
     * value "ADD_NOTE", not the field name.
     */
    public static final String APPLICATION_EVENT_ID_ADD_NOTE = "ADD_NOTE";


    public static final String COURSE_DETAIL = "COURSE_DETAIL";
    // 确认下载开始
    public static final String APPLICATION_EVENT_ID_DOWNLOAD_BEGIN = "DOWNLOAD_BEGIN";
    // 打开Wifi
    public static final String OPEN_WIFI = "OPEN_WIFI";

    /**
     * The success and failure outcomes of a course download are two separate ids, not one id with
     * a status.
     */
    public static final String DOWNLOAD_COURSE_SUCCESS = "DOWNLOAD_COURSE_SUCCESS";
    public static final String DOWNLOAD_COURSE_FAIL = "DOWNLOAD_COURSE_FAIL";

    // 进入课程列表界面
    public static final String INTO_SECTION_LIST = "INTO_SECTION_LIST";

    // 打开课程包
    public static final String APPLICATION_EVENT_ID_COURSE_OPEN = "COURSE_OPEN";

    // 打开课程包角色扮演题
    public static final String APPLICATION_EVENT_ID_COURSE_ROLE_PLAY = "COURSE_ROLE_PLAY";
    // 录制口语练习题
    public static final String APPLICATION_EVENT_ID_SPOKEN_WORK_RECORD = "SPOKEN_WORK_RECORD";

    // 用户登录成功
    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    // 用户登录失败
    public static final String LOGIN_FAIL = "LOGIN_FAIL";

    public static final String ABOUT_US = "ABOUT_US";// 关于我们
    public static final String REGISTER = "REGISTER";// 注册
    public static final String CHECK_UPDATE = "CHECK_UPDATE";// 检查新版本
    public static final String CLICK_SYNC_STUDY_RECORD = "CLICK_SYNC_STUDY_RECORD";// 同步学习记录数
    public static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";//修改密码
    public static final String FORGET_PASSWORD = "FORGET_PASSWORD";// 忘记密码
    public static final String SCAN_CODE_SUCCESS = "SCAN_CODE_SUCCESS";// 扫码登陆
    public static final String CLEAN_COURSE = "CLEAN_COURSE";// 清理课程
    public static final String PERSON_INFO = "PERSON_INFO";// 个人信息
    public static final String UM_PROGRESS = "UM_PROGRESS";// 听力口语进度
    /**
     * The value leaves out the field's first word. Any comparison must use the value
     * "COURSE_PARSE_EXCEPTION".
     */
    public static final String UMENG_COURSE_PARSE_EXCEPTION="COURSE_PARSE_EXCEPTION";// 学习异常报告

    /**
     * This value is separate from CHANGE_PASSWORD. The two are different event ids, even though
     * they share a theme.
     */
    public static final String UPDATE_USER_PWD = "UPDATE_USER_PWD";
    public static final String SPOKEN_WORK_FROM_PHONE="SPOKEN_WORK_FROM_PHONE";
    /**
     * Also separate from PERSON_INFO; each has its own string.
     */
    public static final String UPDATE_USERINFO = "UPDATE_USERINFO";
    public static final String MESSAGE_REMIND = "MESSAGE_REMIND";
    public static final String CLICK_MESSAGE = "CLICK_MESSAGE";
    public static final String CLICK_CODE = "CLICK_CODE";
    public static final String CLICK_SETTING = "CLICK_SETTING";
    /**
     * A nested holder for the question-store events. Callers refer to its members as
     * ApplicationEvents.QuestionStoreEvent.ON_COLLECT_QUESTION.
     */
    public static final class QuestionStoreEvent{
    	public static final String ON_COLLECT_QUESTION = "ON_COLLECT_QUESTION";
    	
    }
}

/*
 * Holds one activity entry, filled from JSON by Gson or stored as a row of c_activity_tab through
 * the xUtils table annotations, and Serializable for Java serialization. The type code picks the
 * kind of activity, state carries its progress, status carries the kind of work, and growth with
 * gainState feed the growth label in the list row. The list views read these through the getters
 * and the isXxxWork helpers, while showMonth and isView are display flags kept on the entry
 * itself.
 */
package com.syrarel.umooc.fragment.activity.model;

import com.google.gson.Gson;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = "c_activity_tab")
public class ActivityItem implements Serializable {
    /**
     * 4 is not among these codes, so an item of any other type matches no case in the row view's
     * switches.
     */
    public static final int TYPE_ATTENDANCE = 1;	//签到
    public static final int TYPE_VOTE = 2;	//投票
    public static final int TYPE_WORK = 3;	//作业
    public static final int TYPE_INTERLOCUTION = 5;		//答疑


    /**
     * Compared with equals against the string state, so a null state matches none of these.
     */
    public static final String STATE_ATTENDANCE_END = "0";	// 已结束
    public static final String STATE_ATTENDANCE_ING = "1";	// 点名中
    public static final String STATE_REFORM = "5";	// 需要重新作答

    public static final String STATUS_ATTENDANCE_SIGN = "1";	// 已签到
    public static final String STATUS_ATTENDANCE_NOT_SIGN = "0";	// 未签到

    /**
     * Codes 6 and 7 have no isXxxWork helper below, so the row shows them with the default work
     * icon.
     */
    public static final String STATUS_WRITE_WORK = "1";	// 笔答
    public static final String STATUS_UPLOAD_WORK = "2";	// 上传
    public static final String STATUS_TEST_WORK = "3";		// 测试
    public static final String STATUS_SPOKEN_WORK = "4";	// 背诵
    public static final String STATUS_FRONT_WORK = "6";	// 前测
    public static final String STATUS_AFTER_WORK = "7";	// 后测
    public static final String STATUS_GROUP_WORK = "8";	// 组作业


    /**
     * Primary key column of the table, kept apart from id, which is the activity id given to the
     * routers and the read request.
     */
    @Id(column = "_id")
    private int _id;
    private String publishDate;

    private long create_time;
    private int id;
    private String state;
    private String title;
    private int type;
    /**
     * gainState is compared with "1" and "0" by the row view to colour or hide the growth label.
     */
    private int growth;	
    
    private String gainState;		
    
    private ArrayList<ClassesBean> classes;
    private boolean showMonth;

    /**
     * 作业
     */
    private String status;

    private boolean isView;

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public boolean isShowMonth() {
        return showMonth;
    }

    public void setShowMonth(boolean showMonth) {
        this.showMonth = showMonth;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isIsView() {
        return isView;
    }

    public void setIsView(boolean view) {
        isView = view;
    }

    /**
     * Uses a fresh Gson per call; JSON keys map onto the field names, and missing keys leave
     * fields at their Java defaults.
     */
    public static ActivityItem objectFromData(String str) {

        return new Gson().fromJson(str, ActivityItem.class);
    }


    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    
    public int getGrowth() {
        return growth;
    }

    public void setGrowth(int growth) {
        this.growth = growth;
    }
    
    public String getGainState() {
        return gainState;
    }

    public void setGainState(String gainState) {
        this.gainState = gainState;
    }    
    

    /**
     * Created lazily because parsed or stored items without classes leave the field null. The new
     * list is stored, so callers can loop over it without a null check.
     */
    public ArrayList<ClassesBean> getClasses() {
        if (classes == null) {
            classes = new ArrayList<>();
        }
        return classes;
    }

    public void setClasses(ArrayList<ClassesBean> classes) {
        this.classes = classes;
    }


    /**
     * Each helper puts the constant first, so a null status gives false.
     */
    public boolean isWriteWork() {
        return STATUS_WRITE_WORK.equals(status);
    }

    public boolean isUploadWork() {
        return STATUS_UPLOAD_WORK.equals(status);
    }

    public boolean isTestWork() {
        return STATUS_TEST_WORK.equals(status);
    }

    public boolean isSpokenWork() {
        return STATUS_SPOKEN_WORK.equals(status);
    }
    
    public boolean isGroupWork() {
        return STATUS_GROUP_WORK.equals(status);
    }

}

package com.syrarel.umooc.fragment.activity.loader;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.JsonRequestParams;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.syrarel.umooc.fragment.activity.model.ActivityItem;
import com.syrarel.umooc.fragment.activity.model.ClassesBean;
import com.syrarel.umooc.loader.BaseLoader;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.util.JsonUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one account's activity list and posts read marks. Results are cached in a per-user
 * database.
 */
public class ActivitiesLoader extends BaseLoader{

	public static final String ACTIVITY_LIST_TEA_URL = "%s/activity/list4tea?userId=%s&pn=%s&activityType=%s&classId=%s";
	public static final String ACTIVITY_LIST_STU_URL = "%s/activity/list4stu?userId=%s&pn=%s&activityType=%s&classId=%s";
	public static final String ACTIVITY_READ_URL = "%s/activity/insertLookRecord";

	private ArrayList<ActivityItem> list = new ArrayList<ActivityItem>();

	private ActivityRequestCallBack callBack;
	private ActivityReadCallBack readCallBack;
	private int page;
	private boolean isLastPage = false;

	private static final int REQUEST_TEA_ACTIVITY_LIST = 1;
	private static final int REQUEST_STU_ACTIVITY_LIST = 2;
	private static final int POST_ACTIVITY_READ = 3;

	private Account account;
	private Context context;

	private int notLookNum; // 学生未查看消息数

	private DbUtils dbUtils;

	/**
	 * Static, so the handleResponse calls of every loader instance share one lock while they clear
	 * and refill the same user's tables.
	 */
	public static Lock lock = new ReentrantLock();

	public ActivitiesLoader(Context context) {
		super(context);
		account = ManagerFactory.managerFactory().accountManager().getAccount();
		this.context=context;
		// The database name is the user ID plus "_db", e.g. user 42 gives "42_db", so each
		// account's cache is kept apart.
		dbUtils = DbUtils.create(context, account.getUserID()+"_db");

		try {
			dbUtils.createTableIfNotExist(ActivityItem.class);
			dbUtils.createTableIfNotExist(ClassesBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>Description:设置回调接口
	 * @param callBack
	 */
	public void setActivityReadCallBack(ActivityReadCallBack callBack){
		this.readCallBack = callBack;
	}

	/**
	 * <p>Description: 设置活动请求数据接口回调
	 * @param callBack
	 */
	public void setActivityRequestCallBack(ActivityRequestCallBack callBack){
		this.callBack = callBack;
	}

	/**
	 * <p>Description:请求活动列表数据
	 * @param page
	 * @param activityType
	 * @param classId
	 */
	public void requestList(final int page,int activityType,int classId){
		// page is kept because handleResponse empties the cached tables only when it is 1.
		this.page = page;
		// Students and teachers use different list endpoints. request_type also picks the branch
		// taken in handleResponse, handleSucceed and handleFail.
		if(account.isStu()){
			request_type = REQUEST_STU_ACTIVITY_LIST;
			mUrl = String.format(ACTIVITY_LIST_STU_URL, SERVICE_HOST,account.getUserID()+"",page,activityType,classId);
		}else{
			request_type = REQUEST_TEA_ACTIVITY_LIST;
			mUrl = String.format(ACTIVITY_LIST_TEA_URL, SERVICE_HOST,account.getUserID()+"",page,activityType,classId);
		}
		// Any earlier call to the same URL is cancelled before this one is issued.
		HttpUtils.cancelRequestCall(mUrl);
		HttpUtils.getCall(mUrl).asyncExecute(new RequestCall.RequestCallback() {
			@Override
			public void onFailed(RequestException e) {
				if(callBack != null){
					callBack.failed();
				}
			}

			@Override
			public void onSuccessed(RequestCall.ResponseResult responseResult) {
				try {
					boolean handleSucceed = handleResponse(responseResult.getData());
					if(handleSucceed){
						handleSucceed();
					}else{
						handleFail();
					}
				} catch (IOException e) {
					e.printStackTrace();
					handleFail();
				}
			}
		});
	}
	/**
	 * <p>Description:设置为已读
	 * @param json
	 */
	public void postReadActivity(String json){
		// request_type and mUrl are per instance, so each request needs its own loader.
		// ActivitiesManager creates one per call.
		request_type = POST_ACTIVITY_READ;
		mUrl = String.format(ACTIVITY_READ_URL, SERVICE_HOST);
		JsonRequestParams jsonRequestParams = new JsonRequestParams(mUrl);
		try {
			// If json does not parse as a JSON object, the exception is caught below and no
			// request is sent.
			jsonRequestParams.setData(new JSONObject(json));
			HttpUtils.postCall(jsonRequestParams).asyncExecute(new RequestCall.RequestCallback() {
				@Override
				public void onFailed(RequestException e) {
					handleFail();
				}
				@Override
				public void onSuccessed(RequestCall.ResponseResult responseResult) {
					try {
						boolean handleSucceed = handleResponse(responseResult.getData());
						if(handleSucceed){
							handleSucceed();
						}else{
							handleFail();
						}
					} catch (IOException e) {
						e.printStackTrace();
						handleFail();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleResponse(String repsonse) {
		switch (request_type) {
			case POST_ACTIVITY_READ:
				if(StringUtil.valid(repsonse)){
					try {
						JSONObject jsonObject = new JSONObject(repsonse);
						return JsonUtil.getBoolean(jsonObject, "success");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				if(StringUtil.valid(repsonse)){
					try{
						lock.lock();
						JSONObject jsonObject = new JSONObject(repsonse);
						// A remain of 0 sets isLastPage. A missing key in any getInt call throws
						// JSONException. That path returns false, so handleFail reports a
						// failure.
						int remain = jsonObject.getInt("remain");
						jsonObject.getInt("total");
						if(account.isStu()){
							notLookNum = jsonObject.getInt("notLookNum");
						}
						JSONArray array = jsonObject.getJSONArray("list");
						try{
							// Page 1 starts a fresh cache, so both tables are emptied before any
							// row is written. Later pages only add rows.
							if(page==1){
								dbUtils.deleteAll(ClassesBean.class);
								dbUtils.deleteAll(ActivityItem.class);
							}
						}catch (Exception e){
							LogUtil.err(e+"清空活动列表数据库报错========");
						}
						for(int j = 0;j < array.length();j++){
							JSONObject result = array.getJSONObject(j) ;
							String publishDate = result.getString("publishDate");
							JSONArray activities = result.getJSONArray("activities");
							// Each element groups the activities of one publishDate. Only the
							// first item of each group is flagged with setShowMonth(true).
							ArrayList<ActivityItem> activityItems = (ArrayList<ActivityItem>)JSON.parseArray(String.valueOf(activities), ActivityItem.class);
							activityItems.get(0).setShowMonth(true);
							for(ActivityItem activityItem : activityItems){
								activityItem.setPublishDate(publishDate);
								try {
									saveOrUpdateaActivityToDB(activityItem);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
							// list grows across calls on this loader. Each response appends to it
							// rather than replacing it.
							list.addAll(activityItems);
						}
						if(remain == 0){
							isLastPage = true;
						}
					}catch (JSONException e){
						e.printStackTrace();
						return false;
					}finally {
						lock.unlock();
					}
					return true;
				}
				break;
		}
		return false;
	}
	/**
	 * Each class row is stored with its activity's id and type, which queryClassList later matches
	 * on.
	 */
	private void saveOrUpdateaActivityToDB(ActivityItem activityItem) throws DbException {
		dbUtils.saveOrUpdate(activityItem);
		ArrayList<ClassesBean> classList = activityItem.getClasses();
		for(ClassesBean b : classList ){
			b.setActiveId(activityItem.getId());
			b.setType(activityItem.getType());
			saveOrUpdateClassToDb(b);
		}
	}

	private void saveOrUpdateClassToDb(ClassesBean b) {
		try {
			dbUtils.save(b);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the cached activities ordered by create_time, descending. Any error returns what
	 * was gathered so far, possibly an empty list.
	 */
	public ArrayList<ActivityItem> queryActivityList(){
		ArrayList<ActivityItem> list = new ArrayList<>();
		try {
			List<Object> activityList = dbUtils.findAll(Selector.from(ActivityItem.class).orderBy("create_time",true));
			if(activityList!=null){
				for(Object o:activityList){
					ActivityItem item = (ActivityItem)o;
					ArrayList<ClassesBean> classlist = queryClassList(item);
					item.setClasses(classlist);
					list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Matches on both activeId and type, as written by saveOrUpdateaActivityToDB. Any error
	 * returns the rows gathered so far.
	 */
	public ArrayList<ClassesBean> queryClassList(ActivityItem item){
		ArrayList<ClassesBean> list = new ArrayList<>();
		try {
			List<Object> classList = dbUtils.findAll(Selector.from(ClassesBean.class).where("activeId","=",item.getId()).and("type","=",item.getType()));
			if(classList!=null){
				for(Object o:classList){
					ClassesBean b = (ClassesBean) o;
					list.add(b);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void handleSucceed() {
		switch (request_type) {
			case POST_ACTIVITY_READ:
				if(account.isStu()){
					// The unread count is stored under the user ID plus "notLookNum", e.g.
					// "42notLookNum". Each successful read post lowers it by one. At 0 or below,
					// activity_unread is broadcast with haveActivityUnread false.
					String notLookNums = SharedPreferencesUtils.getMsg(context,account.getUserID()+"notLookNum","0");
					notLookNum = Integer.parseInt(notLookNums);
					--notLookNum;
					SharedPreferencesUtils.saveMsg(context,account.getUserID()+"notLookNum",notLookNum+"");

					if(notLookNum <= 0){
						Intent intent = new Intent("activity_unread");
						intent.putExtra("haveActivityUnread",false);
						context.sendBroadcast(intent);
					}
				}
				break;
			default:
				if(account.isStu()){
					// A student list response replaces the stored unread count with the server's
					// notLookNum. The broadcast then tells whether any remain.
					SharedPreferencesUtils.saveMsg(context,account.getUserID()+"notLookNum",notLookNum+"");
					Intent intent = new Intent("activity_unread");
					intent.putExtra("haveActivityUnread",notLookNum > 0);
					context.sendBroadcast(intent);
				}
				callBack.succeed(list, isLastPage);
				break;
		}

	}

	public interface ActivityReadCallBack{
		void succeed();
		void failed();
	}

	public interface ActivityRequestCallBack{
		void succeed(ArrayList<ActivityItem> list,boolean isLastPage);
		void failed();
	}

	@Override
	public void handleCancel() {

	}

	@Override
	public void handleFail() {
		switch (request_type) {
			case POST_ACTIVITY_READ:
				break;
			default:
				// Only list failures reach callBack. Read-post failures end here.
				callBack.failed();
				break;
		}

	}

	@Override
	public void handleDestroy() {

	}
}

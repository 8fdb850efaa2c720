/*
 * Turns push broadcasts into in-app updates, and acts only while the stored account has a valid
 * token. For a custom message it parses the extra JSON into a SysNotify and dispatches on its
 * numeric type. Type 17 goes to growth observers for any role. Otherwise students and teachers
 * each have their own switch, which saves the notify, calls observers, sends broadcasts or starts
 * the sync service. Tapping a notification while the app is in the background relaunches the
 * splash screen in a fresh task. The fields hold only the state of the most recent message and are
 * overwritten on each one.
 */
package com.syrarel.umooc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.mivatro.chatlib.event.GroupEvent;
import com.syrarel.common.utils.Foreground;
import com.syrarel.table.SysNotify;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.activity.SplashActivity;
import com.syrarel.umooc.event.my.ClassManagerEvent;
import com.syrarel.umooc.event.my.GrowthEvent;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.manager.MessageManager;
import com.syrarel.umooc.model.Account;
import com.syrarel.umooc.model.Growth;
import com.syrarel.umooc.service.SyncService;
import com.syrarel.umooc.util.GsonUtil;
import com.syrarel.umooc.util.JsonUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationReceiver extends BroadcastReceiver {
	private JSONObject mExtraJson;
	private Account mAccount;
	private UserInfo mUser;
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		ManagerFactory.checkManagerFactory(context);
		Account account = ManagerFactory.managerFactory().accountManager().getAccount();
		// Every action, including registration and notification taps, is ignored unless the
		// current account's token passes StringUtil.valid.
		if (StringUtil.valid(account.getToken())) {
			Bundle bundle = intent.getExtras();
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				LogUtil.debug("接收Registration Id : " + regId);

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				String msg = bundle.getString(JPushInterface.EXTRA_EXTRA);
				// The account is fetched again into the field, and the isStu check below reads
				// this copy.
				mAccount = ManagerFactory.managerFactory().accountManager().getAccount();
				mUser = mAccount.getUser();
				
				if (StringUtil.valid(msg)) {
					try {
						// A malformed extra string throws JSONException, which is caught at the
						// bottom and printed, so nothing is saved or broadcast for that message.
						mExtraJson = new JSONObject(msg);
						String content = JsonUtil.getString(mExtraJson, "content");
						// A message without content is dropped whatever its type.
						if (StringUtil.valid(content)) {
							SysNotify notify = new SysNotify();
							notify.setTitle(JsonUtil.getString(mExtraJson, "title"));
							// The numeric id is stored as a string; the teacher sign-in branch
							// later embeds this string in a JSON payload.
							notify.setContentID(JsonUtil.getInt(mExtraJson, "id") + "");
							long time = JsonUtil.getLong(mExtraJson, "time");
							// A time of -1 is replaced with the current clock time, so notifyDate
							// becomes the receive moment.
							if (time == -1) {
								Calendar calendar = Calendar.getInstance();
								time = calendar.getTimeInMillis();
							}
							notify.setNotifyDate(new Date(time));
							notify.setContent(content);
							notify.setOpenUrl(JsonUtil.getString(mExtraJson, "openUrl"));
							notify.setType(JsonUtil.getInt(mExtraJson, "type"));
							notify.setOperation(JsonUtil.getInt(mExtraJson, "operation"));
							Date nowDate = new Date();
							// createTime is always the local receive time in milliseconds,
							// separate from notifyDate, which comes from the payload when present.
							notify.setCreateTime(nowDate.getTime());
							
							//推送成长通知
							if (notify.getType() == 17) {
								Growth growth = GsonUtil.jsonToBean(content, Growth.class);
								GrowthEvent.getInstance().notifyObserverData(growth);
							} else {
								//判断身份是学生还是老师来处理推送
								if (mAccount.isStu()) {
									// Student types without a case, such as 7 or 8, do nothing;
									// cases 3 and 6 are explicit no-ops.
									switch (notify.getType()) {
										case 0:
											// course update 先保存再通知
											MessageManager messageManager = new MessageManager(mContext);
											// Saving before the broadcast means any receiver of
											// course_changed_action that reads stored notifies
											// already finds this one.
											messageManager.addSysNotify(notify);
											mContext.sendBroadcast(new Intent("course_changed_action"));
											break;
										case 1:
											// group update
											GroupEvent.getInstance().notifyAllObservers();
											mContext.sendBroadcast(new Intent("class_changed_action"));
											break;
										case 2:
											// The two checks are independent: operation 1 only
											// refreshes activities, while operation 3 or 9 with a
											// non-empty openUrl is stored and raises the unread
											// broadcast; operation 3 with an empty openUrl does
											// nothing.
											if (notify.getOperation() == 1) {
												// 更新主界面活动
												mContext.sendBroadcast(new Intent("activity_changed"));
											}
											if (StringUtil.valid(notify.getOpenUrl()) && (notify.getOperation() == 3 || notify.getOperation() == 9)) {
												// mark work update 保存起来再通知
												MessageManager markWorkMessManager = new MessageManager(mContext);
												markWorkMessManager.addSysNotify(notify);
												mContext.sendBroadcast(new Intent("system_unread"));
											}
											break;
										case 3:
											// message update
											break;
										case 4:
											// resource update
											MessageManager messageResourManager = new MessageManager(mContext);
											messageResourManager.addSysNotify(notify);
											mContext.sendBroadcast(new Intent("system_unread"));
											break;
										case 5:
											// vote update
											mContext.sendBroadcast(new Intent("activity_changed"));
											break;
										case 6:
											// ask update
											break;
	
										case 9:
											// 考勤推送
											mContext.sendBroadcast(new Intent("activity_changed"));
											break;
											
										case 10:
											// 群组讨论
											mContext.sendBroadcast(new Intent("activity_changed"));
											break;
										case 1000:
											// 同步学习记录
											mContext.startService(new Intent(mContext, SyncService.class).setAction("recover"));
											break;
									}
								} else {
									// For a teacher, only types 1 and 9 are handled; every other
									// type, 17 excepted, is ignored.
									switch (notify.getType()) {
										case 1:
											// group update
											GroupEvent.getInstance().notifyAllObservers();
											mContext.sendBroadcast(new Intent("class_changed_action"));
											//老师---班级审核推送
											if(notify.getOperation() == 3 || notify.getOperation() == 4 || notify.getOperation() == 9 || notify.getOperation() == 10){
												ClassManagerEvent.getInstance().notifyClassApplyUpdate();
											}
											break;
										case 9:
											// 考勤推送
											if (notify.getOperation() == 3) {
												Intent signInIntent = new Intent("studentSingIn");
												// The payload is built by concatenation, so
												// contentID "42" gives {"userID":42};
												// sendBroadcastSync runs in-process receivers before
												// this call returns.
												signInIntent.putExtra("userdata", "{\"userID\":"+ notify.getContentID() + "}");
												LocalBroadcastManager.getInstance(context).sendBroadcastSync(signInIntent);
											}
											break;
										default:
											break;
									}
								}
							}
	
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
				}
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
	
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				// Only when the app is not in the foreground; a tap while it is in front does
				// nothing here. NEW_TASK with CLEAR_TASK replaces any existing task with the
				// splash activity.
				if (!Foreground.get().isForeground()) {
					Intent i = new Intent(context, SplashActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context.startActivity(i);
				}
			}
		}
	}

	/**
	 * Names for the numeric type codes; the switches above compare raw ints, and codes 3, 6 and 17
	 * have no constant here.
	 */
	public enum PushType {

		COURSE(0), CLASS(1), WORK(2), RESOURCE(4), VOTE(5), ATTENDANCE(9), GROUP(10), STUDYRECORD(1000); // 同步专用

		private int value = 0;

		private PushType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

}

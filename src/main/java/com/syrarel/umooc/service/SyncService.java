/*
 * Runs study-record synchronisation for the logged-in account on the IntentService worker,
 * dispatching on the intent action. A null action or "sync" uploads pending records for one course
 * or for all courses. "get" pulls records from the server, "sync_one_page" uploads one page's
 * records, and "recover" resubmits every local study record. The account id and login name read in
 * the no-argument constructor gate every branch, and an id of 0 or -1 skips all work. Each intent
 * is registered with IntentManagerSingle on entry and removed on each normal return. Results reach
 * the UI as sync_course and mystorecourseupdate broadcasts.
 */
package com.syrarel.umooc.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.core.utils.IntentManagerSingle;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.manager.SyncManager;
import com.syrarel.umooc.manager.SyncManager.SyncManagerCallback;
import com.syrarel.umooc.record.dao.StudyRecordDao;
import com.syrarel.umooc.record.dao.SyncRecordDao;
import com.syrarel.umooc.record.table.StudyRecord;
import com.syrarel.umooc.util.DateUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SyncService extends IntentService {

	public static final String SYNC_RECORD = "sync";

	public static final String SYNC_ONE_PAGE_RECORD = "sync_one_page";

	public static final String GET_RECORD = "get";

	private String mLoginame;
	private String userName;
	private int mUserID;

	private SyncManager syncManager;

	/**
	 * Account values are captured once, when the service is constructed. The name-taking
	 * constructor leaves mUserID at 0, so every intent it receives is dropped by the guard.
	 */
	public SyncService() {
		super("SyncService");
		mUserID = ManagerFactory.managerFactory().accountManager().getUserId();
		userName = ManagerFactory.managerFactory().accountManager().getUserName();
		mLoginame = ManagerFactory.managerFactory().accountManager()
				.getLoginName();
	}

	public SyncService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		IntentManagerSingle.intentManagerSingle().addIntent(intent);
		// Fetched before the guard because sync and recover both rely on it.
		syncManager = ManagerFactory.managerFactory().syncManager();
		// The intent must be unregistered here as well, since this return skips the removal at the
		// end of the handler.
		if (mUserID == -1 || mUserID == 0) {
			IntentManagerSingle.intentManagerSingle().removeIntent(intent);
			return;
		}

		// Stamps the sync-date preference before any network work, even if the sync later fails.
		updateSyncDate();
		// An intent without an action is treated like SYNC_RECORD. If the courseID extra is
		// absent, all pending records are synced.
		if (intent.getAction() == null) {
			String courseID = intent.getStringExtra("courseID");
			sync(courseID);
		} else if (intent.getAction().equals(GET_RECORD)) {
			syncManager.requestStudyRecord(mUserID, mLoginame,
					new SyncManagerCallback() {

						@Override
						public void onSyncRequestFinish() {
						}

						@Override
						public void onSyncRequestFail(String msg) {
						}

						@Override
						public void onRequestStudyRecordTimestampFinish() {
						}

						@Override
						public void onRequestStudyRecordTimestampFail() {
						}

						@Override
						public void onRequestStudyRecordFinish() {
							SyncService.this
									.sendBroadcast(new Intent(
											"com.syrarel.umooc.action.mystorecourseupdate"));
						}

						@Override
						public void onRequestStudyRecordFail() {
						}

					});
		} else if (intent.getAction().equals(SYNC_RECORD)) {
			String courseID = intent.getStringExtra("courseID");
			sync(courseID);
		} else if (SYNC_ONE_PAGE_RECORD.equals(intent.getAction())) {
			// Every extra defaults to -1. Only recordID decides whether to proceed, and the lookup
			// uses the four location ids.
			final int id = intent.getIntExtra("recordID", -1);
			int courseID = intent.getIntExtra("courseID", -1);
			int lessonID = intent.getIntExtra("lessonID", -1);
			int chapterID = intent.getIntExtra("sectionID", -1);
			int pageID = intent.getIntExtra("pageID", -1);
			if (id != -1) {
				List<StudyRecord> records = SyncRecordDao.getInstance(
						getBaseContext()).findPageStudyRecords(courseID, lessonID,
						chapterID, pageID);
				// When no matching records are found, the intent is unregistered here because this
				// return skips the removal at the end of the handler.
				if (records == null) {
					IntentManagerSingle.intentManagerSingle().removeIntent(intent);
					return;
				}
				// Audio files are uploaded and the records updated before requestSync sends the
				// same list.
				syncManager.uploadRecordAudioFileAndUpdateRecord(records);
				syncManager.requestSync(mUserID + "", mLoginame, records,
						new SyncManagerCallback() {

							@Override
							public void onSyncRequestFinish() {
								// Only success is broadcast for a single page, and a failed sync
								// sends nothing.
								SyncService.this.sendResult(true);
							}

							@Override
							public void onSyncRequestFail(String msg) {
							}

							@Override
							public void onRequestStudyRecordTimestampFinish() {
							}

							@Override
							public void onRequestStudyRecordTimestampFail() {
							}

							@Override
							public void onRequestStudyRecordFinish() {
							}

							@Override
							public void onRequestStudyRecordFail() {
							}

						});
			}

		} else if (intent.getAction().equals("recover")) {
			recover();
		}
		LogUtil.err("syncservice end");
		IntentManagerSingle.intentManagerSingle().removeIntent(intent);
	}

	private void sendResult(boolean success) {
		// Listeners read the boolean "success" extra on this action.
		Intent i = new Intent("com.syrarel.umooc.action.sync_course");
		i.putExtra("success", success);
		sendBroadcast(i);
	}

	private void recover() {
		if (mUserID == -1 || mUserID == 0)
			return;
		List<StudyRecord> records = StudyRecordDao.getInstance(
				getBaseContext()).getStudyRecords();
		// Sets the manager's recover flag and then submits every local study record, not just the
		// pending sync rows.
		syncManager.mRecover = true;
		syncManager.requestSync(mUserID + "", mLoginame, records,
				new SyncManagerCallback() {

					@Override
					public void onSyncRequestFinish() {
					}

					@Override
					public void onSyncRequestFail(String msg) {
						// Recover reports only failure, and success sends no broadcast.
						sendResult(false);
					}

					@Override
					public void onRequestStudyRecordTimestampFinish() {
					}

					@Override
					public void onRequestStudyRecordTimestampFail() {
					}

					@Override
					public void onRequestStudyRecordFinish() {
					}

					@Override
					public void onRequestStudyRecordFail() {
					}

				});
	}

	private void sync(String courseID) {
		// Besides the account check, a full sync needs a connected network. Without one it returns
		// silently, sending no broadcast.
		if (mUserID == -1 || mUserID == 0
				|| !NetWorkUtil.isNetWorkConnected(getApplicationContext()))
			return;
		// Pulls server records first, then pushes pending local ones. Either completion callback
		// triggers mystorecourseupdate.
		syncManager.requestStudyRecord(mUserID, mLoginame,
				new SyncManagerCallback() {

					@Override
					public void onSyncRequestFinish() {
						SyncService.this.sendBroadcast(new Intent(
								"com.syrarel.umooc.action.mystorecourseupdate"));
					}

					@Override
					public void onSyncRequestFail(String msg) {
					}

					@Override
					public void onRequestStudyRecordTimestampFinish() {
					}

					@Override
					public void onRequestStudyRecordTimestampFail() {
					}

					@Override
					public void onRequestStudyRecordFinish() {
						SyncService.this.sendBroadcast(new Intent(
								"com.syrarel.umooc.action.mystorecourseupdate"));
					}

					@Override
					public void onRequestStudyRecordFail() {
					}

				});
		// Collects analytics attributes. It is final so the success callback can add endTime and
		// userTime to it.
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", mUserID + "");
		map.put("userName", userName);
		List<StudyRecord> records;
		// A valid courseID narrows the pending records to that course and is also reported in the
		// analytics map. It must be numeric after trimming.
		if (StringUtil.valid(courseID)) {
			map.put("courseID", courseID);
			records = SyncRecordDao.getInstance(getBaseContext()).findByCourseID(
					Integer.valueOf(courseID.trim()));
		} else {
			records = SyncRecordDao.getInstance(getBaseContext()).findAll();
		}
		// With nothing pending, it broadcasts sync_course with auto=true and no success extra, and
		// returns without uploading.
		if (records == null || records.size() <= 0) {
			// broadcast
			this.sendBroadcast(new Intent("com.syrarel.umooc.action.sync_course")
					.putExtra("auto", true));
			return;
		}
		map.put("startTime",DateUtil.toLongDateString(Calendar.getInstance().getTime()));
		syncManager.uploadRecordAudioFileAndUpdateRecord(records);
		syncManager.requestSync(mUserID + "", mLoginame, records,
				new SyncManagerCallback() {

					@Override
					public void onSyncRequestFinish() {
						// On success, it overwrites the sync-date key written by updateSyncDate
						// with the shorter date format from toSimpleDateString.
						SharedPreferences sharePref = LEIApplication.getInstance().getSharePref(mLoginame);
						Editor editor = sharePref.edit();
						Calendar calendar = Calendar.getInstance();
						Date date = calendar.getTime();
						String dateStr = DateUtil.toSimpleDateString(date);
						editor.putString(
                                "BankAppSharedPreferenceKeySettingSyncDate",
								dateStr);
						editor.commit();
						map.put("endTime",DateUtil.toLongDateString(Calendar.getInstance().getTime()));
						// Joins the two timestamps with a slash, for example a start of A and an
						// end of B give "A/B".
						map.put("userTime",map.get("startTime")+"/"+map.get("endTime"));
						MobclickAgent.onEvent(getApplicationContext(),
								"CLICK_SYNC_STUDY_RECORD",map);
						// Cleared after the event is sent, so its contents are not reused.
						map.clear();
						SyncService.this.sendResult(true);
					}

					@Override
					public void onSyncRequestFail(String msg) {
						SyncService.this.sendResult(false);
					}

					@Override
					public void onRequestStudyRecordTimestampFinish() {
					}

					@Override
					public void onRequestStudyRecordTimestampFail() {
					}

					@Override
					public void onRequestStudyRecordFinish() {
					}

					@Override
					public void onRequestStudyRecordFail() {
					}

				});

	}
	
	private void updateSyncDate() {
		// The preferences are per login name, and commit writes them synchronously on this worker
		// thread.
		SharedPreferences sharePref = LEIApplication.getInstance().getSharePref(mLoginame);
		Editor editor = sharePref.edit();
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		String dateStr = DateUtil.toLongDateString(date);
		editor.putString(
				"BankAppSharedPreferenceKeySettingSyncDate",
				dateStr);
		editor.commit();
	}

}

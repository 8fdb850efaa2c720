/*
 * Syncs study records between local storage and the server through a SyncLoader.
 * requestStudyRecord first fetches the server's record timestamp and compares it with the one
 * saved per user in the "record" shared preferences, then downloads records only when a stamp is
 * missing or the local one is older. requestSync uploads a list of records.
 * uploadRecordAudioFileAndUpdateRecord uploads each record's local media files and writes the
 * returned URLs back before saving. Each request builds a fresh loader into mSyncLoader, so
 * cancelSync can only stop the most recently started one.
 */
package com.syrarel.umooc.manager;

import android.content.Context;
import android.content.Intent;

import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.loader.SyncLoader;
import com.syrarel.umooc.record.dao.StudyRecordDao;
import com.syrarel.umooc.record.dao.SyncRecordDao;
import com.syrarel.umooc.record.table.StudyRecord;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.util.JsonUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.UploadUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncManager {


    /**
     * Replaced by every call to requestStudyRecord or requestSync and read by cancelSync.
     */
    private SyncLoader mSyncLoader;
    private Context mContext;
    private StoreCourse mStoreCourse;
    /**
     * Copied into each loader when requestSync builds it, so it must be set before that call to
     * have any effect.
     */
    public boolean mRecover;


    public SyncManager(Context context) {
        // Stores the application context, so the manager does not keep an activity alive.
        mContext = context.getApplicationContext();
    }


    /**
     * The callback may be null. It receives onRequestStudyRecordFinish when records are current or
     * downloaded, and onRequestStudyRecordTimestampFail or onRequestStudyRecordFail on errors.
     * onRequestStudyRecordTimestampFinish is not called from here.
     */
    public void requestStudyRecord(final int userID, final String loginName, final SyncManagerCallback callback) {
        final SyncLoader loader = this.mSyncLoader = new SyncLoader(mContext);
        AccountManager accountManager = ManagerFactory.managerFactory().accountManager();
        loader.setToken(accountManager.getToken());
        loader.setUserId("" + userID);
        loader.setUserName(loginName);
        loader.setRequestLoaderCallback(new SyncLoader.RequestLoaderCallback() {

            // Stamp saved before this request replaced it, so onRequestRecordFail can restore it;
            // one per call because each call makes a new callback.
            private String mPreviousTimestamp;

            @Override
            public void onRequestRecordTimestampSuccess(String timestamp) {
                // Per-user key, e.g. user 42 reads and writes "42_recordtimestamp".
                String key = userID + "_recordtimestamp";
                String recordTimestamp = LEIApplication.getInstance().getSharePref("record").getString(key, null);
                long clienttimestamp = 0;
                long servertimestamp = 0;
                // If a parse throws, servertimestamp stays 0. With both strings non-empty, a
                // non-negative client value then passes the check below, so nothing is downloaded
                // and the bad values are sent as an analytics event instead.
                try {
                    if (StringUtil.valid(recordTimestamp))
                        clienttimestamp = Long.valueOf(recordTimestamp);
                    if (StringUtil.valid(timestamp))
                        servertimestamp = Long.valueOf(timestamp);
                } catch (Exception e) {
                    Intent intent = new Intent("ACTION_MobclickAgent");
                    intent.putExtra("action", "exception");
                    intent.putExtra("msg", String.format("client=%s  server=%s",recordTimestamp,timestamp));
                    mContext.startService(intent);
                }
                // Local records are at least as new as the server's: nothing to download
                if (StringUtil.valid(recordTimestamp)
                        && StringUtil.valid(timestamp)
                        && clienttimestamp >= servertimestamp) {
                    if(callback != null) callback.onRequestStudyRecordFinish();
                } else {
                    // The server's stamp is stored before the records are requested, since
                    // requestStudyRecord sends it as updatetime; a failed request puts the old
                    // stamp back. A missing or empty stamp on either side always leads here.
                    mPreviousTimestamp = recordTimestamp;
                    LEIApplication.getInstance().getSharePref("record").edit().putString(key, timestamp).commit();
                    loader.setUserName(loginName);
                    loader.requestStudyRecord(userID);
                }
            }

            @Override
            public void onRequestRecordTimestampFail() {
                if(callback != null) callback.onRequestStudyRecordTimestampFail();
            }

            @Override
            public void onRequestRecordSuccess() {
                if(callback != null) callback.onRequestStudyRecordFinish();
            }

            @Override
            public void onRequestRecordFail() {
                // A null old stamp removes the key, as before the request.
                LEIApplication.getInstance().getSharePref("record").edit().putString(userID + "_recordtimestamp", mPreviousTimestamp).commit();
                if(callback != null) callback.onRequestStudyRecordFail();
            }
        });
        // Starts the chain: its result arrives in onRequestRecordTimestampSuccess above, which may
        // go on to request the records.
        loader.requestStudyRecordTimestamp();
    }


    public void syncRecord(StoreCourse storeCourse) {

    }


    /**
     * Only the learning-records outcome reaches the callback, and both failure paths pass null
     * rather than the error text; notes and bookmark results are ignored.
     */
    public void requestSync(
            String userID,
            String loginName,
            List<StudyRecord> syncStudyRecords,
            final SyncManagerCallback callback) {
        final SyncLoader loader = this.mSyncLoader = new SyncLoader(mContext);
        AccountManager accountManager = ManagerFactory.managerFactory().accountManager();
        loader.setToken(accountManager.getToken());
        loader.setUserId(userID);
        loader.setUserName(loginName);
        loader.mRecover = this.mRecover;
        loader.setSyncLoaderCallback(new SyncLoader.SyncLoaderCallback() {

            @Override
            public void onPackageLearningRecordsSyncFinish() {
                if(callback != null) callback.onSyncRequestFinish();
            }

            @Override
            public void onPackageLearningRecordsSyncFail(String error) {
                if(callback != null) callback.onSyncRequestFail(null);
            }

            @Override
            public void onPackageLearningNotesSyncFinish() {

            }

            @Override
            public void onPackageLearningNotesSyncFail(String error) {

            }

            @Override
            public void onPackageLearningBookmarksSyncFinish() {

            }

            @Override
            public void onPackageLearningBookmarksSyncFail(String error) {
            }
        });

        // An exception thrown while starting the upload becomes onSyncRequestFail, so callers see
        // a single failure path.
        try {
            loader.syncLearningRecord(syncStudyRecords);
        } catch (Exception e) {
            e.printStackTrace();
            if(callback != null) callback.onSyncRequestFail(null);
        }

    }

    /**
     * Each record's text is a JSON array whose entries carry "filepath" and "mediaUrl". Entries
     * are changed in place and the same list is returned; records with empty text are neither
     * changed nor saved.
     */
    public List<StudyRecord> uploadRecordAudioFileAndUpdateRecord(List<StudyRecord> syncRecords) {

        for (StudyRecord studyRecord : syncRecords) {
            String record = studyRecord.getRecord();
            if (StringUtil.valid(record)) {
                try {
                    JSONArray recordJA = new JSONArray(record);
                    UploadUtil uploadUtil = new UploadUtil();
                    for (int i = 0; i < recordJA.length(); i++) {
                        JSONObject recordJO = recordJA.getJSONObject(i);
                        String filepath = JsonUtil.getString(recordJO, "filepath");
                        String remoteFilePath = JsonUtil.getString(recordJO, "mediaUrl");
                        // Entries where FileUtil.equalTwoFile matches the local path and the
                        // remote URL are left untouched.
                        if (FileUtil.equalTwoFile(filepath, remoteFilePath)) {
                        } else {
                            if (StringUtil.valid(filepath)) {
                                File uploadFile = new File(filepath);
                                if (uploadFile.exists()) {
                                    String result = uploadUtil.upload2Qiniu(uploadFile, 1, null);
                                    // A null or "error" result keeps the old mediaUrl, so that
                                    // entry will be uploaded again on a later call.
                                    if (result != null && result.equals("error")==false) {
                                        recordJO.put("mediaUrl", result);
                                    }
                                }
                            }
                        }
                    }
                    studyRecord.setRecord(recordJA.toString());
                    // The updated JSON is written to both the sync table and the study record
                    // table so they agree.
                    SyncRecordDao.getInstance(mContext).saveOrUpdateSyncRecord(studyRecord);
                    StudyRecordDao.getInstance(mContext).updateRecord(studyRecord);
                } catch (Exception e) {
                    // An exception skips both saves for this record only; the loop moves on to the
                    // next record.
                    MobclickAgent.reportError(mContext, e);
                }
            }
        }
        return syncRecords;
    }


    public StoreCourse getStoreCourse() {
        return mStoreCourse;
    }


    /**
     * Does nothing before the first request, and only reaches the latest loader.
     */
    public void cancelSync() {
        if (mSyncLoader != null) {
            mSyncLoader.cancel();
        }
    }

    public interface SyncManagerCallback {
        public void onRequestStudyRecordTimestampFinish();

        public void onRequestStudyRecordTimestampFail();

        public void onRequestStudyRecordFinish();

        public void onRequestStudyRecordFail();

        public void onSyncRequestFinish();

        public void onSyncRequestFail(String result);
    }

    public interface UploadFileCallback {
        public void onUploadSuccessed();

        public void onUploadFailed();
    }
}

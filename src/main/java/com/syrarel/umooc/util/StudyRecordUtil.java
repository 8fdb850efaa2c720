/*
 * Keeps per-video study progress inside a StudyRecord as a JSON array string. Each entry holds
 * videoID, time (videoTotalTime), recordTime (accumulated watched time), status (1 once finished)
 * and current (resume point in seconds, -1 once the end was reached). updateVideoRecord writes one
 * playback report into both the local record and the record to be synced. The getters return
 * values from the first entry for a video, completeVideoRecord prunes entries to a video list and
 * tests completion, and mergeVideoRecord combines server and local arrays. The getters print
 * unparsable JSON and answer as if there were no entry.
 */
package com.syrarel.umooc.util;

import android.os.Build;

import com.syrarel.umooc.record.table.StudyRecord;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyRecordUtil {

    /**
     * Both records get the same update, and a reported position at or past the end is saved as -1
     * to mark the video as watched to the end.
     */
    public static void updateVideoRecord(StudyRecord studyRecord, StudyRecord syncRecord, int videoID, float videoTotalTime, float recordTime, float current) throws JSONException {
        if (current >= videoTotalTime) { // 已观看
            current = -1;
        }
        // status is worked out from studyRecord's totals only and then copied into syncRecord, so
        // the two blocks must run in this order.
        int status;
        { // studyRecord
            JSONArray videosRecordJsonArray = null;
            JSONObject videoRecordJsonObject = null;
            int index = -1;
            if (StringUtil.valid(studyRecord.getVideoRecord())) {
                videosRecordJsonArray = new JSONArray(studyRecord.getVideoRecord());
            }
            if (videosRecordJsonArray == null)
                videosRecordJsonArray = new JSONArray();
            // Only the first entry with this videoID is picked, and index remembers its position.
            for (int i = 0; i < videosRecordJsonArray.length(); i++) {
                JSONObject jsonObject = videosRecordJsonArray.getJSONObject(i);
                if (videoID == JsonUtil.getInt(jsonObject, "videoID")) {
                    videoRecordJsonObject = jsonObject;
                    index = i;
                    break;
                }
            }
            if (videoRecordJsonObject == null) {
                videoRecordJsonObject = new JSONObject();
            }
            videoRecordJsonObject.put("videoID", videoID);
            videoRecordJsonObject.put("time", videoTotalTime);
            // Watched time adds up across calls: with 250 already stored and recordTime 60,
            // playTime becomes 310.
            float playTime = JsonUtil.getFloat(videoRecordJsonObject, "recordTime");
            playTime += recordTime;
            LogUtil.err("videoTotalTime===" + videoTotalTime);
            LogUtil.err("mVideoPlayTime===" + playTime);
            videoRecordJsonObject.put("recordTime", playTime);
            // The total is truncated before the comparison, so with videoTotalTime 299.6 a
            // playTime of 299 already counts as finished (status 1).
            status = playTime >= (int) videoTotalTime ? 1 : 0;
            // Below the total, the stored status is kept, so a video once marked 1 stays finished,
            // while a stored -1 becomes 0.
            if (status == 0) {
                status = JsonUtil.getInt(videoRecordJsonObject, "status");
                if (status == -1) status = 0;
            }
            videoRecordJsonObject.put("status", status);
            videoRecordJsonObject.put("current", current);

            // JSONArray.remove exists only from API 19 (KITKAT) and is used here only when the
            // match is the last element. Otherwise the array is rebuilt without every entry for
            // this videoID, which also drops any duplicates.
            if (index != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && videosRecordJsonArray.length() - 1 <= index) {
                videosRecordJsonArray.remove(index);
            } else {
                JSONArray video = new JSONArray();
                for (int i = 0; i < videosRecordJsonArray.length(); i++) {
                    JSONObject jsonObject = videosRecordJsonArray.getJSONObject(i);
                    if (videoID != (JsonUtil.getInt(jsonObject, "videoID"))) {
                        video.put(jsonObject);
                    }
                }
                videosRecordJsonArray = video;
            }
            // The updated entry is appended, so the video just reported always ends up last in the
            // array.
            videosRecordJsonArray.put(videoRecordJsonObject);
            studyRecord.setVideoRecord(videosRecordJsonArray.toString());
        }

        { // syncRecord
            JSONArray videosRecordJsonArray = null;
            JSONObject videoRecordJsonObject = null;
            int index = -1;
            if (StringUtil.valid(syncRecord.getVideoRecord())) {
                videosRecordJsonArray = new JSONArray(syncRecord.getVideoRecord());
            }
            if (videosRecordJsonArray == null)
                videosRecordJsonArray = new JSONArray();
            for (int i = 0; i < videosRecordJsonArray.length(); i++) {
                JSONObject jsonObject = videosRecordJsonArray.getJSONObject(i);
                if (videoID == JsonUtil.getInt(jsonObject, "videoID")) {
                    videoRecordJsonObject = jsonObject;
                    index = i;
                    break;
                }
            }
            if (videoRecordJsonObject == null) {
                videoRecordJsonObject = new JSONObject();
            }
            videoRecordJsonObject.put("videoID", videoID);
            videoRecordJsonObject.put("time", videoTotalTime);
            // syncRecord adds recordTime to its own stored total, which can differ from
            // studyRecord's, but takes its status from studyRecord.
            videoRecordJsonObject.put("recordTime", JsonUtil.getFloat(videoRecordJsonObject, "recordTime") + recordTime);
            videoRecordJsonObject.put("status", status);
            videoRecordJsonObject.put("current", current);

            if (index != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && videosRecordJsonArray.length() - 1 <= index) {
                videosRecordJsonArray.remove(index);
            } else {
                JSONArray video = new JSONArray();
                for (int i = 0; i < videosRecordJsonArray.length(); i++) {
                    JSONObject jsonObject = videosRecordJsonArray.getJSONObject(i);
                    if (videoID != (JsonUtil.getInt(jsonObject, "videoID"))) {
                        video.put(jsonObject);
                    }
                }
                videosRecordJsonArray = video;
            }
            videosRecordJsonArray.put(videoRecordJsonObject);
            syncRecord.setVideoRecord(videosRecordJsonArray.toString());
        }
    }

    public static int getStudyVideoRecordPositionForVideoId(StudyRecord studyRecord, int videoId) {
        String videoRecord = studyRecord.getVideoRecord();
        if (StringUtil.valid(videoRecord)) {
            try {
                JSONArray jsonArray = new JSONArray(videoRecord);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int recordVideoId = JsonUtil.getInt(jsonObject, "videoID");
                    if (recordVideoId == videoId) {
                        // current is stored in seconds and returned in milliseconds: 12.5 gives
                        // 12500, and the finished marker -1 gives -1000.
                        return (int) (JsonUtil.getFloat(jsonObject, "current") * 1000);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static int getStudyPercent(StudyRecord studyRecord, int videoId) {
        String videoRecord = studyRecord.getVideoRecord();
        if (StringUtil.valid(videoRecord)) {
            try {
                JSONArray jsonArray = new JSONArray(videoRecord);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int recordVideoId = JsonUtil.getInt(jsonObject, "videoID");
                    if (recordVideoId == videoId) {
                        Float current = JsonUtil.getFloat(jsonObject, "recordTime");
                        Float total = JsonUtil.getFloat(jsonObject, "time");
                        // A zero length returns 0 before the division, so the float division never
                        // yields Infinity or NaN.
                        if (0f == total)
                            return 0;
                        // recordTime keeps growing past the video length, so the result can exceed
                        // 100 (310 of 300 gives 103), and the cast truncates, so 149.9 of 300
                        // gives 49.
                        float f = current / total * 100;
                        return (int) f;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static float getStudyRecordTime(StudyRecord studyRecord, int videoId) {
        String videoRecord = studyRecord.getVideoRecord();
        if (StringUtil.valid(videoRecord)) {
            try {
                JSONArray jsonArray = new JSONArray(videoRecord);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int recordVideoId = JsonUtil.getInt(jsonObject, "videoID");
                    if (recordVideoId == videoId) {
                        Float current = JsonUtil.getFloat(jsonObject, "recordTime");
                        return current;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 0 is returned both for an unknown video and for unreadable JSON.
        return 0;
    }

    public static float getStudyTotalTime(StudyRecord studyRecord, int videoId) {
        String videoRecord = studyRecord.getVideoRecord();
        if (StringUtil.valid(videoRecord)) {
            try {
                JSONArray jsonArray = new JSONArray(videoRecord);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int recordVideoId = JsonUtil.getInt(jsonObject, "videoID");
                    if (recordVideoId == videoId) {
                        Float total = JsonUtil.getFloat(jsonObject, "time");
                        return total;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static boolean completeVideoRecord(StudyRecord studyRecord, ArrayList<Integer> totalVideoIdArray) {
        int completeVideoNum = 0;
        String videoRecord = studyRecord.getVideoRecord();
        if (StringUtil.valid(videoRecord)) {
            try {
                JSONArray jsonArray = new JSONArray(videoRecord);
                JSONArray video = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // An entry is kept once for each matching id in the list, so a repeated id in
                    // totalVideoIdArray copies the entry, and entries for videos not in the list
                    // are dropped.
                    for (int j = 0; j < totalVideoIdArray.size(); j++) {
                        int videoID = totalVideoIdArray.get(j);
                        if (JsonUtil.getInt(jsonObject, "videoID") == videoID) {
                            video.put(jsonObject);
                        }

                    }
                }
                jsonArray = video;
                // The pruned array is written back before counting, so calling this method changes
                // studyRecord.
                studyRecord.setVideoRecord(jsonArray.toString());

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (JsonUtil.getInt(jsonObject, "status") == 1) {
                        completeVideoNum++;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty id list returns true. An invalid record counts 0 finished videos, which passes
        // only when the list is empty. Every copied entry is counted, so repeated ids can reach
        // the list size with fewer distinct finished videos.
        return completeVideoNum >= totalVideoIdArray.size();
    }

    public static String mergeVideoRecord(String serverVideoRecord, String nativeVideoRecord) {
        if (!StringUtil.valid(serverVideoRecord)) {
            return nativeVideoRecord;
        }
        if (!StringUtil.valid(nativeVideoRecord)) {
            return serverVideoRecord;
        }// 如果有一个无效则返回另一个
        try {
            // Server entries are appended after the local ones, so for a videoID present in both,
            // the local entry is met first and its fields are kept.
            JSONArray serverVideoRecordJsonArray = new JSONArray(serverVideoRecord);
            JSONArray nativeVideoRecordJsonArray = new JSONArray(nativeVideoRecord);
            HashMap<Integer, JSONObject> mergeMap = new HashMap<>();
            for (int i = 0; i < serverVideoRecordJsonArray.length(); i++) {
                JSONObject serverVideoRecordJsonObject = serverVideoRecordJsonArray.getJSONObject(i);
                nativeVideoRecordJsonArray.put(serverVideoRecordJsonObject);
            }
            for (int i = 0; i < nativeVideoRecordJsonArray.length(); i++) {
                JSONObject nativeVideoRecordJsonObject = nativeVideoRecordJsonArray.getJSONObject(i);
                int videoID = JsonUtil.getInt(nativeVideoRecordJsonObject, "videoID");
                if (mergeMap.containsKey(videoID)) {
                    JSONObject mergeJson = mergeMap.get(videoID);
                    // Only recordTime is combined, in the local JSONObject itself: local 40 and
                    // server 100 for one video give a single entry with recordTime 140, while
                    // status, current and time stay as in the local entry.
                    mergeJson.put("recordTime", JsonUtil.getFloat(mergeJson, "recordTime") + JsonUtil.getFloat(nativeVideoRecordJsonObject, "recordTime"));
                    mergeMap.put(videoID, mergeJson);
                } else {
                    mergeMap.put(videoID, nativeVideoRecordJsonObject);
                }
            }
            JSONArray resultJsonArray = new JSONArray();
            // HashMap values come out in no set order, so the merged array can be ordered
            // differently from both inputs.
            for (JSONObject mergeJson : mergeMap.values()) {
                resultJsonArray.put(mergeJson);
            }
            mergeMap.clear();
            return resultJsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // null is returned when either string fails to parse as a JSON array.
        return null;
    }

}

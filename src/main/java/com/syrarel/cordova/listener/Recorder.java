/*
 * Connects Cordova plugin actions to the microphone for two jobs: pronunciation evaluation through
 * SpeechMain and plain MP3 capture through MP3Recorder. execute picks a branch from the action
 * string, after first stopping any evaluation or capture in progress. An evaluation checks record
 * permission, hands a UMEvaluateRecord to AppService, then starts SpeechMain with this object as
 * its ISpeechListener. Each listener callback moves to the main looper, forwards to the optional
 * speechListener and reports to the page through callbackString or callbackJsonObj. onResponse
 * fills in the same UMEvaluateRecord from the raw response and sends it to AppService again, while
 * mRecorder and isEvaluating are the shared state that isRecording reads.
 */
package com.syrarel.cordova.listener;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralberio.speech_auto_score.ISpeechListener;
import com.ralberio.speech_auto_score.SpeechMain;
import com.ralberio.speech_auto_score.model.SpeechContentDetail;
import com.ralberio.speech_auto_score.model.SpeechDetail;
import com.syrarel.common.utils.RecordAudioPermissionDetect;
import com.syrarel.core.utils.PermissionCheckUtils;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.mp3decode.MP3Recorder;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.model.UMEvaluateRecord;
import com.syrarel.umooc.service.AppService;
import com.syrarel.umooc.util.ApplicationUtil;
import com.syrarel.umooc.util.DateUtil;
import com.syrarel.umooc.util.LogUtil;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recorder extends BaseCordovaListener implements ISpeechListener {
    /**
     * Action names matched against the action argument of execute; any other action is passed to
     * the base class.
     */
    private final String START_EVALUATOR = "startEvaluator";
    private final String STOP_EVALUATOR = "stopEvaluator";
    private final String STARTRECORD = "startRecord";
    private final String STOPRECORD = "stopRecord";
    private final String ACTION_VERSION = "version";
    private final String CHECK_PERMISSTION = "checkPermission";
    /**
     * Created lazily by instance(); later calls return the same object.
     */
    public static Recorder recorder;
    /**
     * Set true at the end of startEvaluate whatever the permission result, and cleared by
     * stopEvaluate, onEnd and onFailed; isRecording reads it.
     */
    public boolean isEvaluating;
    /**
     * Path of the form <space dir>/course_record/course_record_<temp name>_<uid>.mp3, rebuilt on
     * each startEvaluator action.
     */
    public String outputFile;
    /**
     * Optional extra receiver of the speech callbacks; startEvaluate replaces it on each call, and
     * the Cordova startEvaluator path passes null.
     */
    public ISpeechListener speechListener;
    /**
     * Reported to the page by the version action.
     */
    private int version = 1;

    public static Recorder instance() {
        if (recorder == null) {
            recorder = new Recorder();
        }
        return recorder;
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws
            JSONException {
        // Every action, including version and checkPermission, first stops SpeechMain and any MP3
        // capture.
        stopEvaluate();
        if (START_EVALUATOR.equals(action)) {
            onStartEvaluator(args);
        } else if (STARTRECORD.equals(action)) {
            // Uses a freshly built path, not the outputFile field.
            startRecord(getOutputFile());
        } else if (STOPRECORD.equals(action)) {
            stopEvaluate();
        } else if (STOP_EVALUATOR.equals(action)) {
            stopEvaluate();
        } else if (ACTION_VERSION.equals(action)) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version", version);
            callbackContext.success(jsonObject);
        } else if (CHECK_PERMISSTION.equals(action)) {
            // Answers through the callback: error with 0 when denied, success with 1 when granted.
            PermissionCheckUtils.record(LEIApplication.getInstance(), new RecordAudioPermissionDetect.OnPermitRecordListener() {
                @Override
                public void isPermit(boolean isPermit) {
                    if (!isPermit) {
                        callbackContext.error(0);
                    } else {
                        callbackContext.success(1);
                    }
                }
            });
            return true;
        } else {
            // The base class's return value is passed through for unknown actions.
            return super.execute(action, args, callbackContext);
        }
        return true;
    }

    /**
     * Expects the evaluation type at argument index 0 and the reference text at index 1; a missing
     * argument throws JSONException, which is only printed, so evaluation does not start.
     */
    private void onStartEvaluator(CordovaArgs args) {
        try {
            // Creates a hidden .lei folder at the external storage root; the result of mkdirs is
            // not checked.
            File fdir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/.lei");
            if (!fdir.exists()) {
                fdir.mkdirs();
            }
            // The course_record folder under the space directory of the last activity is created
            // here so the path built below points into an existing folder.
            File spaceDirectory = new File(String.format("%s/course_record", ApplicationUtil
                    .getSpaceDirectory(LEIApplication.getInstance().getLastActivity())));
            if (!spaceDirectory.exists()) {
                spaceDirectory.mkdirs();
            }
            int uid = ManagerFactory.managerFactory().accountManager().getUserId();
            // For example, with temp name T and uid 42 this gives
            // <space>/course_record/course_record_T_42.mp3.
            outputFile = String.format("%s/course_record/course_record_%s_%d.mp3",
                    ApplicationUtil.getSpaceDirectory(LEIApplication.getInstance()
                            .getLastActivity()),
                    DateUtil.getTempFileName(),
                    uid);
            startEvaluate(args.getString(0), args.getString(1), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same path pattern as onStartEvaluator but creates no folders, and the local
     * variable shadows the outputFile field, which stays unchanged.
     */
    private String getOutputFile() {
        String outputFile;
        int uid = ManagerFactory.managerFactory().accountManager().getUserId();
        outputFile = String.format("%s/course_record/course_record_%s_%d.mp3",
                ApplicationUtil.getSpaceDirectory(LEIApplication.getInstance().getLastActivity
                        ()),
                DateUtil.getTempFileName(),
                uid);
        return outputFile;
    }

    /**
     * The listener is stored before the permission check so the denial branch can report to it. On
     * denial everything is stopped and the error is reported; on grant an evaluation record is
     * sent to AppService and SpeechMain starts recording.
     */
    public void startEvaluate(String type, String text, ISpeechListener listener) {
        speechListener = listener;
        PermissionCheckUtils.record(LEIApplication.getInstance(),
                new RecordAudioPermissionDetect.OnPermitRecordListener() {
            @Override
            public void isPermit(boolean isPermit) {
                if (!isPermit) {
                    // stopEvaluate also stops any MP3 capture; the page then gets onError with
                    // code -200 and the permission-closed message.
                    Recorder.this.stopEvaluate();
                    JSONObject data = new JSONObject();
                    try {
                        data.put("ErrorCode", -200);
                        data.put("ErrorDescription", ResourceUtils.getString
                                (LEIApplication.getInstance(), R.string
                                        .warning_record_permission_close));
                        callbackJsonObj(data, "onError");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (speechListener != null) {
                        speechListener.onFailed(-200, ResourceUtils.getString(LEIApplication
                                .getInstance(), R.string.warning_record_permission_close));
                    }

                    // The dialog is shown on the Cordova activity when one is attached, otherwise
                    // on the application's last activity.
                    if (cordova != null && cordova.getActivity() != null) {
                        new RecordAudioPermissionDetect(null, null)
                                .showMissingPermissionDialog(cordova.getActivity(), R.string.permission_string_help_text);
                    } else {
                        new RecordAudioPermissionDetect(null, null)
                                .showMissingPermissionDialog(
                                        LEIApplication.getInstance().getLastActivity(), R.string.permission_string_help_text);
                    }
                } else {

                    int uid = ManagerFactory.managerFactory().accountManager().getUserId();
                    // Kept in a field so onResponse can fill in the result on this same object; it
                    // is also handed to AppService now, before any response.
                    umEvaluateRecord = new UMEvaluateRecord(uid, text, type);
                    Intent serviceIntent = new Intent(LEIApplication.getInstance(), AppService
                            .class);
                    serviceIntent.setAction(UMEvaluateRecord.class.getSimpleName());
                    serviceIntent.putExtra(UMEvaluateRecord.class.getSimpleName(),
                            umEvaluateRecord);
                    LEIApplication.getInstance().startService(serviceIntent);

                    // Mapping: read_word to WORD, read_sentence to SENT, exam to EXAM, anything
                    // else including null to PRED. The exam check runs after the chain and
                    // overrides its PRED.
                    SpeechMain.SpeechType speechType = SpeechMain.SpeechType.PRED;
                    if ("read_word".equals(type)) {
                        speechType = SpeechMain.SpeechType.WORD;
                    } else if ("read_sentence".equals(type)) {
                        speechType = SpeechMain.SpeechType.SENT;
                    } else {
                        speechType = SpeechMain.SpeechType.PRED;
                    }
                    if ("exam".equals(type)) {
                        speechType = SpeechMain.SpeechType.EXAM;
                    }
                    // Passing this object as the listener routes SpeechMain's callbacks to
                    // onBegin, onVolumn, onResult, onEnd, onFailed and onResponse below.
                    SpeechMain.instance().startRecord(text, speechType, Recorder.this);
                }
            }
        });
        isEvaluating = true;
    }

    /**
     * Stops SpeechMain unconditionally and the MP3 recorder only if one exists; nulling mRecorder
     * makes isRecording false at once, before any MSG_REC_STOPPED arrives.
     */
    public void stopEvaluate() {
        SpeechMain.instance().stopRecord();
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
        isEvaluating = false;
    }

    /**
     * Current MP3 capture, null when idle; the handlers reset it to null on MSG_REC_STOPPED, and a
     * failed start leaves it null.
     */
    private MP3Recorder mRecorder;

    /**
     * Any previous recorder is stopped first so only one capture runs, at 44100 Hz. A caller's
     * handler receives the recorder messages; otherwise a default handler only clears mRecorder on
     * stop and ignores volume. Exceptions from setHandle or start are printed and mRecorder is
     * reset.
     */
    public void startRecord(final String filePath, final Handler handler) {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
        mRecorder = new MP3Recorder(filePath, 44100);
        try {
            if (handler != null) {
                mRecorder.setHandle(handler);
                mRecorder.start();
            } else {
                // Handler() with no looper binds to the calling thread's looper, so this branch
                // needs a calling thread that has one, such as the main thread.
                mRecorder.setHandle(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case MP3Recorder.MSG_REC_STOPPED:
                                mRecorder = null;
                                break;
                            case MP3Recorder.MSG_VOLUME:
                                int volume = msg.arg1;
                                break;
                        }
                    }
                });
                mRecorder.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mRecorder = null;
        }
    }

    /**
     * Only the first of the varargs handlers is used; with none, a handler is built that reports
     * start, stop, file path and volume to the page. On denial the page gets an onError script
     * with code 1, evaluation and capture are stopped, a stopRecord script is sent and the
     * missing-permission dialog is shown.
     */
    public void startRecordAndPermisstionDetect(final String filePath, final Handler... handlers) {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
        PermissionCheckUtils.record(LEIApplication.getInstance(),
                new RecordAudioPermissionDetect.OnPermitRecordListener() {
            @Override
            public void isPermit(boolean isOpen) {
                if (isOpen) {
                    if (handlers != null && handlers.length > 0) {
                        startRecord(filePath, handlers[0]);
                    } else {
                        Recorder.this.startRecord(filePath, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                switch (msg.what) {
                                    case MP3Recorder.MSG_REC_STARTED:
                                        callbackString("", "startRecord");
                                        break;
                                    case MP3Recorder.MSG_REC_STOPPED:
                                        callbackString("", "stopRecord");
                                        callbackString(filePath, "recordFile");
                                        mRecorder = null;
                                        break;
                                    case MP3Recorder.MSG_VOLUME:
                                        int volume = msg.arg1;
                                        callbackString(String.valueOf(volume), "volume");
                                        break;
                                }
                            }
                        });
                    }
                } else {
                    // Builds a javascript: URL that calls onError with a JSON string in single
                    // quotes; the error code is 1 here, not the -200 used by startEvaluate.
                    String jsonStr = String.format(
                            "javascript:onError('{\"ErrorCode\":%d,\"ErrorDescription\":\"%s\"}')",
                            1, "麦克风权限未被允许");
                    sendJsMethod(jsonStr);
                    Recorder.this.stopEvaluate();
                    sendJsMethod("javascript:stopRecord()");
                    new RecordAudioPermissionDetect(null, null).showMissingPermissionDialog(LEIApplication
                            .getInstance().getLastActivity(), R.string.permission_string_help_text);
                }
            }
        });

    }

    /**
     * Entry point for the startRecord action. It always passes its own handler, so the no-handler
     * branch of startRecordAndPermisstionDetect is not reached from here; on MSG_REC_STOPPED it
     * reports stopRecord, then recordFile with the path.
     */
    public void startRecord(String filePath) {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
        startRecordAndPermisstionDetect(filePath, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MP3Recorder.MSG_REC_STARTED:
                        callbackString("", "startRecord");
                        break;
                    case MP3Recorder.MSG_REC_STOPPED:
                        callbackString("", "stopRecord");
                        callbackString(filePath, "recordFile");
                        mRecorder = null;
                        break;
                    case MP3Recorder.MSG_VOLUME:
                        int volume = msg.arg1;
                        callbackString(String.valueOf(volume), "volume");
                        break;
                }
            }
        });
    }

    /**
     * True while an MP3 capture object exists or an evaluation is flagged.
     */
    public boolean isRecording() {
        return mRecorder != null || isEvaluating;
    }

    /**
     * Turns word scores into an array of single-key objects; for example, words hi at 80 and you
     * at 90 give [{"hi":80},{"you":90}]. Without word details it gives [{"score":s}] from the
     * overall score. A word whose put throws is left out, and repeated words produce separate
     * objects.
     */
    private String wordsToJson(SpeechDetail detail) {
        JSONArray jsonArray = new JSONArray();
        if (detail != null && detail.speechContentDetails != null) {
            for (int i = 0; i < detail.speechContentDetails.size(); i++) {
                SpeechContentDetail wordDetail = detail.speechContentDetails.get(i);
                JSONObject json = new JSONObject();
                try {
                    json.put(wordDetail.text, wordDetail.score);
                    jsonArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("score", detail.score);
                jsonArray.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }

    @Override
    public void onBegin() {
        // Each callback is moved to the main thread by sending an empty message to a main-looper
        // Handler whose dispatchMessage does the work, so speechListener and page callbacks run
        // there.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (speechListener != null) {
                    speechListener.onBegin();
                }
                callbackString("", "onBeginOfSpeech");
            }
        }.sendEmptyMessage(0);
    }

    @Override
    public void onVolumn(final float volumn) {
        LogUtil.err("volumn=====" + volumn);
        new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (speechListener != null) {
                    speechListener.onVolumn(volumn);
                }
                // The float goes out as text; for example, 3.5 becomes "3.5".
                callbackString(volumn + "", "onVolumeChanged");
            }
        }.sendEmptyMessage(0);
    }

    @Override
    public void onResult(final SpeechDetail detail) {
        new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (speechListener != null) {
                    speechListener.onResult(detail);
                }
                // The local recording path is sent with onEndOfSpeech before the scores.
                callbackString(detail.localRecPath, "onEndOfSpeech");
                String result = wordsToJson(detail);
                // Double quotes, then single quotes, get a backslash so the JSON can sit inside a
                // quoted JavaScript string; for example, [{"hi":80}] becomes [{\"hi\":80}].
                result = result.replaceAll("\"", "\\\\\"");
                result = result.replaceAll("'", "\\\\'");
                callbackString(result, "onResult");
            }
        }.sendEmptyMessage(0);
    }

    @Override
    public void onEnd() {
        // Cleared on the calling thread before posting, so isRecording turns false without waiting
        // for the main thread.
        isEvaluating = false;
        new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (speechListener != null) {
                    speechListener.onEnd();
                }
            }
        }.sendEmptyMessage(0);
    }

    @Override
    public void onFailed(final int errorCode, final String errorDescription) {
        // speechListener gets a fallback message when errorDescription is null, while the page
        // gets the value as passed; JSONObject.put with null removes the key, so ErrorDescription
        // is then left out.
        isEvaluating = false;
        new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (speechListener != null) {
                    speechListener.onFailed(errorCode, errorDescription != null ?
                            errorDescription : ResourceUtils.getString(LEIApplication
                            .getInstance(), R.string.warning_speech_start_fail));
                }
                JSONObject data = new JSONObject();
                try {
                    data.put("ErrorCode", errorCode);
                    data.put("ErrorDescription", errorDescription);
                    callbackJsonObj(data, "onError");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Set by startEvaluate when permission is granted and read by onResponse; it is never cleared,
     * so a later response updates the most recent record.
     */
    private UMEvaluateRecord umEvaluateRecord;

    /**
     * Does nothing before an evaluation has created a record. On failure errId becomes the return
     * code. On success the score is result.overall, else result.conf, else 0, and the evaluation
     * time is result.delaytime or 0; for example, {"result":{"conf":70,"delaytime":120}} gives
     * score 70 and time 120. A parse error or a missing errId skips the send to AppService.
     */
    @Override
    public void onResponse(boolean isSuccess, String response) {
        if (umEvaluateRecord != null) {
            umEvaluateRecord.setSuccess(isSuccess);
            umEvaluateRecord.setResponse(true);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (!isSuccess) {
                    umEvaluateRecord.setReturnCode(String.valueOf(jsonObject.getInt("errId")));
                } else {
                    JSONObject data = null;
                    if (jsonObject.has("result")) {
                        data = jsonObject.getJSONObject("result");
                    }
                    int score = 0;
                    if (data != null && data.has("overall")) {
                        score = data.getInt("overall");
                    } else if (data != null && data.has("conf")) {
                        score = data.getInt("conf");
                    }
                    long delayTime = 0;
                    if (data != null && data.has("delaytime")) {
                        delayTime = data.getLong("delaytime");
                    }
                    umEvaluateRecord.setEvaluateTime(delayTime);
                    umEvaluateRecord.setScore(score);
                }
                umEvaluateRecord.setExtraInfo(response);
                Intent serviceIntent = new Intent(LEIApplication.getInstance(), AppService
                        .class);
                serviceIntent.setAction(UMEvaluateRecord.class.getSimpleName());
                serviceIntent.putExtra(UMEvaluateRecord.class.getSimpleName(),
                        umEvaluateRecord);
                LEIApplication.getInstance().startService(serviceIntent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }
}

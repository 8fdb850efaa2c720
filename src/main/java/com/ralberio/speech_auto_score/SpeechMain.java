/*
 * Drives speech scoring through the engine library as a single shared instance. init must run
 * first: it fills the global AIConfig from Config and app file paths, then creates the engine
 * asynchronously and schedules a new attempt five minutes after each failure. startRecord stops
 * any running session, builds launch parameters for the chosen SpeechType and starts recording.
 * The engine then reports volume, voice activity and final results through one listener, which
 * SpeechMain turns into calls on the ISpeechListener kept in a field. The final-result branch, the
 * branch where voice activity has ended and the unknown-code branch each end by calling
 * stopRecord, which stops a running engine and clears isRecording.
 */
package com.ralberio.speech_auto_score;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chivox.AIConfig;
import com.chivox.core.CoreService;
import com.chivox.core.CoreType;
import com.chivox.core.Engine;
import com.chivox.core.OnCreateProcessListener;
import com.chivox.core.OnLaunchProcessListener;
import com.chivox.cube.output.JsonResult;
import com.chivox.cube.output.RecordFile;
import com.chivox.cube.param.CoreCreateParam;
import com.chivox.cube.param.CoreLaunchParam;
import com.chivox.cube.pattern.Rank;
import com.chivox.cube.util.constant.ErrorCode;
import com.ralberio.speech_auto_score.model.SpeechDetail;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>语音评测核心类</h1>
 */

public class SpeechMain {


    /**
     * Created eagerly when the class loads. The private constructor keeps it the only instance.
     */
    private static SpeechMain speechMain = new SpeechMain();

    //外部获取单例方式
    public static SpeechMain instance() {
        return speechMain;
    }

    private SpeechMain() {
    }

    //语音评测引擎实例
    protected Engine engine;
    //是否加载本地vad
    private boolean isVadLoad = false;
    //外部上下文
    private Context context;
    /**
     * Service used here to create the engine and to start and stop recordings.
     */
    protected CoreService service = CoreService.getInstance();
    // 联网测评, 使用本地请设为false.
    private boolean isOnline = true;

    /**
     * The context is kept for starting recordings and for reading the server-full text. Every
     * engine file path below lives under the app's files directory.
     */
    public void init(Context context) {
        this.context = context;
        // 创建AIConfig配置实例.
        AIConfig aiConfig = AIConfig.getInstance();
        // setting key and secretKey
        aiConfig.setAppKey(Config.appKey);
        aiConfig.setSecretKey(Config.secertKey);
        aiConfig.setUserId(Config.userId);
        // if need debug
        aiConfig.setDebugEnable(false);
        // config provision file, write to disk.
        aiConfig.setProvisionFile(
                com.chivox.cube.util.FileHelper.getFilesDir(context)
                        .getAbsolutePath() + "/aiengine.provision");
        // vad resource file for vad library.
        aiConfig.setVadRes(com.chivox.cube.util.FileHelper
                .getFilesDir(context)
                .getAbsolutePath()
                + "/vad/bin/vad.0.12.20160802/vad.0.12.20160802.bin");

        // record wave store path.
        aiConfig.setRecordFilePath(com.chivox.cube.util.FileHelper
                .getFilesDir(context)
                .getAbsolutePath() + "/Records");

        // Resource
        aiConfig.setResdirectory(com.chivox.cube.util.FileHelper
                .getFilesDir(context).getAbsolutePath()
                + "/Resource");

        initAIEngine();
    }

    //初始化语音评测引擎
    protected void initAIEngine() {
        // The same values, 20 and 60, go both to the constructor and to the cloud timeout setters.
        CoreCreateParam createParam = new CoreCreateParam(
                Config.serverUrl, new Integer(20), new Integer(
                60), isVadLoad);
        createParam.setCloudConnectTimeout(20);
        createParam.setCloudServerTimeout(60);
        service.initCore(context, createParam,
                new OnCreateProcessListener() {
                    @Override
                    public void onCompletion(int resultCode, Engine engine) {
                        Log.e("SpeechMain", "引擎初始化成功，可以正常开始评分");
                        // engine stays null until this runs, so calling startRecord before
                        // completion passes a null engine, and stopRecord returns early.
                        SpeechMain.this.engine = engine;
                    }

                    @Override
                    public void onError(int error, ErrorCode.ErrorMsg errMSG) {
                        Log.e("inside initCore", errMSG.getReason());
                        // Retries after 1000 * 60 * 5 = 300000 ms, which is five minutes, and
                        // keeps retrying on the main thread until creation succeeds.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initAIEngine();
                            }
                        }, 1000 * 60 * 5);
                    }
                });
    }

    /**
     * Main-thread handler used only for the retry. As an instance field, it exists as soon as the
     * singleton is constructed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //语音评测的类型
    public enum SpeechType {
        WORD, SENT, PRED, EXAM
    }

    private String refText;
    /**
     * Set by startRecord and cleared by stopRecord and by the engine error callback. Callers read
     * it directly.
     */
    public boolean isRecording;

    /**
     * Expects a JSON array of strings and joins them with a vertical bar, so ["a","b","c"] becomes
     * a|b|c. An empty array leaves the previous refText unchanged, and text that is not a JSON
     * array sets it to null.
     */
    public void setRefText(String refText) {
        try {
            JSONArray jsonArray = new JSONArray(refText);
            if (jsonArray.length() > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append(jsonArray.get(0));
                for (int i = 1; i < jsonArray.length(); i++) {
                    String content = jsonArray.getString(i);
                    sb.append(String.format("|%s", content));
                }
                this.refText = sb.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.refText = null;
        }
    }

    private ISpeechListener speechListener;

    public CoreType coreType;

    //开始录音
    public void startRecord(String refText, SpeechType speechType, final ISpeechListener iSpeechListener) {
        // Stops any session still running so that the new session does not start on top of it.
        stopRecord();
        this.isRecording = true;
        // Engine callbacks read this field rather than the parameter, so they report to the
        // listener of the latest startRecord call.
        this.speechListener = iSpeechListener;
        CoreType coreType;
        // WORD and SENT map to their own core types. PRED and EXAM fall to the prediction type,
        // and EXAM's parameter is rebuilt below.
        if (speechType == SpeechType.WORD) {
            coreType = CoreType.en_word_score;
        } else if (speechType == SpeechType.SENT) {
            coreType = CoreType.en_sent_score;
        } else {
            coreType = CoreType.en_pred_score;
        }
        CoreLaunchParam coreLaunchParam = new CoreLaunchParam(
                isOnline, coreType, refText, isVadLoad);

        // 例句考试
        if (speechType == SpeechType.EXAM) {
            String cfgText = "";
            // For EXAM, the refText argument must be a JSON array. The joined text is quoted into
            // both refText and keyWords of a cloud request that uses the en.sent.recscore core, 16
            // kHz mono 16-bit raw wav audio, rank 100, an attached audio URL and detailed results.
            setRefText(refText);
            cfgText = String
                    .format("{\"coreProvideType\":\"cloud\",\"app\":{\"userId\":\"%s\"},\"audio\": {\"audioType\": \"wav\", \"channel\": 1, \"sampleBytes\": 2, \"sampleRate\": 16000,\"compress\":\"raw\"},\"request\":{\"coreType\":\"%s\",\"refText\":%s,\"keyWords\":%s,\"rank\":100,\"attachAudioUrl\":1,\"result\":{\"use_details\":1}},\"soundIntensityEnable\":1}",
                            Config.userId, "en.sent.recscore",
                            JSONObject.quote(this.refText), JSONObject.quote(this.refText));

            coreLaunchParam = new CoreLaunchParam(cfgText);

        }
        // 一般录音设置
        else {
            // Other types score on a rank of 100, use a voice-activity reference duration of 2 and
            // enable sound intensity reporting.
            coreLaunchParam.getRequest().setRank(Rank.rank100);
            coreLaunchParam.setVadRefDuration(2);
            coreLaunchParam.setSoundIntensityEnable(true);
        }

        try {
            // Only logs the final parameters. A failure to serialize them is printed and does not
            // stop the launch.
            Log.d(SpeechMain.class.getSimpleName(), "cfgText "
                    + coreLaunchParam.getCoreLaunchParams());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        service.recordStart(context, engine,
                coreLaunchParam, new OnLaunchProcessListener() {

                    @Override
                    public void onRealTimeVolume(double db) {

                    }

                    @Override
                    public void onBeforeLaunch(long recordSessionId) {
                    }

                    @Override
                    public void onAfterLaunch(int resultCode, JsonResult jsonResult,
                                              RecordFile recordfile) {
                        Log.e(SpeechMain.class.getSimpleName(), jsonResult.getJsonText());
                        Log.e(SpeechMain.class.getSimpleName(), "resultCode==" + resultCode);
                        // Code 3 is handled as a volume update. sound_intensity is read from
                        // jsonResult.toString() rather than getJsonText, and the method returns
                        // without stopping the recording.
                        if (resultCode == 3) {
                            String volume = jsonResult.toString();
                            if (volume != null && !"".equals(volume)) {
                                double vol;
                                try {
                                    vol = new JSONObject(volume).getDouble("sound_intensity");
                                    if (speechListener != null) {
                                        speechListener.onVolumn((float) vol);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            Log.e(SpeechMain.class.getSimpleName(), volume);
                            return;

                        } else if (resultCode == 5) {
                            try {
                                // Code 5 is the final result. onResponse reports success only when
                                // the JSON has no errId, and then either onFailed or onResult
                                // follows.
                                JSONObject resultObj = new JSONObject(jsonResult.getJsonText());
                                if (speechListener != null) {
                                    speechListener.onResponse(!resultObj.has("errId"), jsonResult.getJsonText());
                                    if (resultObj.has("errId")) {
                                        // Only errId 41030 counts as server full. Its message
                                        // comes from the string resource when a context exists,
                                        // and from the built-in text otherwise.
                                        if (isServerFull(resultObj.getInt("errId"))) {
                                            String errorMsg = "哎呀…服务器挤爆了，休息一下再测吧。";
                                            if (context != null) {
                                                errorMsg = context.getResources().getString(R.string.speech_auto_score_server_full_hint);
                                            }
                                            speechListener.onFailed(resultCode, errorMsg);
                                        } else {
                                            // Other errors are formatted as errId-error, so errId
                                            // 7 with error x gives 7-x. Without an error field,
                                            // the message is null.
                                            speechListener.onFailed(resultCode, resultObj.has("error") ? String.format("%d-%s", resultObj.getInt("errId"), resultObj.getString("error")) : null);
                                        }
                                    } else {
                                        SpeechDetail speechDetail = new SpeechDetail(resultObj);
                                        // The local recording path is attached before the result
                                        // is handed on.
                                        speechDetail.localRecPath = recordfile.toString();
                                        speechListener.onResult(speechDetail);
                                    }
                                }
                            } catch (JSONException e) {
                                if (speechListener != null) {
                                    speechListener.onResponse(false, e.getMessage());
                                    speechListener.onFailed(resultCode, e.getMessage());
                                }
                            } finally {
                                // onEnd runs for every code 5 callback that reaches a listener,
                                // whether the result succeeded, failed or could not be parsed.
                                if (speechListener != null) {
                                    speechListener.onEnd();
                                }
                            }
                        }
                        // vad_status为1时继续等待, 否则结束录音
                        else if (resultCode == 2) {
                            // JSON that cannot be parsed also falls through to stopRecord.
                            JSONObject resultObj;
                            try {
                                resultObj = new JSONObject(jsonResult.getJsonText());
                                if (resultObj.has("vad_status")
                                        && resultObj.getInt("vad_status") == 1) {
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Any code not handled above is reported as a failure with the raw
                            // JSON text before the recording is stopped.
                            if (speechListener != null) {
                                speechListener.onResponse(false, jsonResult.getJsonText());
                                speechListener.onFailed(resultCode, jsonResult.getJsonText());
                            }
                        }
                        // Reached after code 5, after code 2 without vad_status 1, and after
                        // unknown codes. Code 3 and a waiting code 2 return before this line.
                        stopRecord();
                    }

                    @Override
                    public void onError(int resultCode, ErrorCode.ErrorMsg errorMsg) {
                        // Engine errors clear isRecording here but do not call stopRecord.
                        isRecording = false;
                        Log.e("inside Error", "ErrorId : " + errorMsg.getErrorId()
                                + "Reason : " + errorMsg.getReason());
                        Log.e("inside Error", "Desc : " + errorMsg.getDescription()
                                + "Suggest : " + errorMsg.getSuggest());
                        if (speechListener != null) {
                            // Listeners get the error twice: as JSON with errId, Reason and Info
                            // keys through onResponse, and as readable text through onFailed.
                            JSONObject resultObj = new JSONObject();
                            try {
                                resultObj.put("errId", errorMsg.getErrorId());
                                resultObj.put("Reason", errorMsg.getReason());
                                resultObj.put("Info", "Desc : " + errorMsg.getDescription()
                                        + "Suggest : " + errorMsg.getSuggest());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            speechListener.onResponse(false,
                                    resultObj.toString());
                            speechListener.onFailed(resultCode,
                                    "Desc :" + errorMsg.getDescription() + "\r\n建议: "
                                            + errorMsg.getSuggest());
                        }

                    }

                });
    }

    public boolean isServerFull(int errorId) {
        return errorId == 41030;
    }

    public void stopRecord() {
        // Before the engine exists, this returns at once and leaves isRecording as it was.
        if (engine == null || service == null) {
            return;
        }
        Log.e(SpeechMain.class.getSimpleName(), "engine isRunning " + engine.isRunning());

        // recordStop is only sent to a running engine, but isRecording is cleared either way.
        if (engine != null && engine.isRunning()) {
            service.recordStop(engine);
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        Log.e("YZSDemo", df.format(new Date()) + "-- Start Eval");
        isRecording = false;
    }
}

/*
 * A test screen with one button that toggles a speech evaluation through the shared Recorder: a
 * click while it is evaluating stops it, and any other click starts a new evaluation against four
 * reference sentences. Two more helpers test other parts. One links an AudioTextView to the shared
 * MediaUtil player, so player events and a polling Timer drive its play/pause image and progress
 * bar. The other downloads a file to external storage and shows its progress in the test text
 * view. The player callbacks and the click callback share the timer field, and each one cancels
 * and clears it.
 */
package com.syrarel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.ralberio.speech_auto_score.ISpeechListener;
import com.ralberio.speech_auto_score.model.SpeechDetail;
import com.mivatro.chatlib.utils.MediaUtil;
import com.mivatro.uilib.course.AudioTextView;
import com.syrarel.cordova.listener.Recorder;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class TestViewActivity extends Activity implements View.OnClickListener {

    AudioTextView audioTextView;

    private TextView testTextView;
    /**
     * Polls playback progress for the audio view. It is created in onPrepared and is cancelled and
     * set to null whenever playback stops, because a cancelled java.util.Timer cannot schedule
     * again and each playback needs a new one.
     */
    private Timer timer;

    private RequestCall requestCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_view);
        findViewById(R.id.test_button).setOnClickListener(this);
        testTextView = (TextView) findViewById(R.id.test_text);
    }

    private void testAudioTextView() {
        // The listener is registered on the shared player before audioTextView is looked up. Its
        // callbacks read the field when they fire, which is after playback has been asked for.
        MediaUtil.getInstance().setEventListener(new MediaUtil.EventListener(){

            @Override
            public void onStop() {
                // A stop resets the view to the play image with zero progress and ends polling,
                // the same steps the click callback takes when it stops playback itself.
                audioTextView.setImgRes(com.mivatro.uilib.R.drawable.audio_play_selector);
                audioTextView.setProgress(0);

                if(timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onPrepared() {
                // The player's duration becomes the progress maximum, so the polled current
                // position fills the bar in proportion.
                audioTextView.setMaxProgress(MediaUtil.getInstance().getPlayer().getDuration());
                audioTextView.setImgRes(com.mivatro.uilib.R.drawable.audio_pause_selector);

                timer = new Timer();
                // Reads the current position at once and then every 10 milliseconds. An exception
                // from the player is printed, and the next tick tries again.
                timer.schedule(new TimerTask(){
                    @Override
                    public void run() {
                        try {
                            int position = MediaUtil.getInstance().getPlayer().getCurrentPosition();//当前播放时间
                            audioTextView.setProgress(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 0, 10);

            }
        });
        audioTextView = (AudioTextView) findViewById(R.id.audio_text_view);
        audioTextView.setVisibility(View.VISIBLE);
        audioTextView.setAudioText("asdkfjlaksdjfklasjdfklajsdlkfjaskldjfasdkfjlaksdjfklasjdfklajsdlkfjaskldjfasdkfjlaksdjfklasjdfklajsdlkfjaskldjfasdkfjlaksdjfklasjdfklajsdlkfjaskldjfasdkfjlaksdjfklasjdfklajsdlkfjaskldjf");
        audioTextView.setOnCtrClickCallback(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The control toggles playback. While playing, it stops the player and resets the
                // view by hand. Otherwise it starts the fixed audio URL and leaves it to
                // onPrepared to switch the image and start polling.
                if (MediaUtil.getInstance().getPlayer().isPlaying()) {
                    MediaUtil.getInstance().stop();
                    audioTextView.setImgRes(com.mivatro.uilib.R.drawable.audio_play_selector);
                    audioTextView.setProgress(0);

                    if(timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } else {
                    MediaUtil.getInstance().play("http://yinyueshiting.baidu.com/data2/music/122873158/4904681496257261128.mp3?xcode=5abb843946a5bfe126d7084657a59bf4");
                }

                return false;
            }
        });
    }

    public void testDownloadFile() {
        String outputFilePath = Environment.getExternalStorageDirectory().getPath()+"/lei.apk";
        // The download is saved as lei.apk in the root of external storage.
        requestCall = HttpUtils.downloadCall("https://files.example/sample/zip/master", outputFilePath , true);
        requestCall.asyncExecute(new RequestCall.RequestCallback() {
            @Override
            public void onFailed(RequestException tr) {

            }

            @Override
            public void onSuccessed(final RequestCall.ResponseResult responseResult) {
                LogUtil.err("isSuccessed=="+responseResult.isSuccessful());
                LogUtil.err("code=="+responseResult.getCode());
                LogUtil.err("errorMsg=="+responseResult.getErrorMsg());
                LogUtil.err("contentLength=="+responseResult.getContentLength());
                LogUtil.err("headers=="+responseResult.getHeaders().toString());
                LogUtil.err("header=="+responseResult.getHeaders().get("filename"));
            }

            @Override
            public void onLoading(long total, long current) {
                LogUtil.err("total=="+total+"   current=="+current);

                // Percentage done, in float arithmetic: 512 of 2048 gives 0.25, then 25. With
                // total 0, the division gives NaN or infinity, which the int cast turns into 0 or
                // Integer.MAX_VALUE.
                int progress = (int) (100.0f*(current*1.0f/total));
                testTextView.setText(String.format("total=%s, current=%s, progress=%d", FileUtil.getFileSize(total), FileUtil.getFileSize(current), progress));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The same button stops a running evaluation and starts a new one. The start path also
        // calls stopEvaluate first, so the new session begins from a stopped recorder.
        if (Recorder.instance().isEvaluating) {
            Recorder.instance().stopEvaluate();
        } else {
            Recorder.instance().stopEvaluate();

            // The accepted answers go to the recorder as one JSON array string.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("This is Tom's father. ");
            jsonArray.put("This is Tom's Dad");
            jsonArray.put("I'm Tom's father");
            jsonArray.put("I'm Tom's Dad");

            Recorder.instance().startEvaluate("exam", jsonArray.toString(), new ISpeechListener() {
                @Override
                public void onBegin() {

                }

                @Override
                public void onVolumn(float volumn) {

                }

                @Override
                public void onResult(SpeechDetail detail) {

                }

                @Override
                public void onEnd() {

                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {

                }

                @Override
                public void onResponse(boolean isSuccess, String response) {

                }
            });
        }

    }
}

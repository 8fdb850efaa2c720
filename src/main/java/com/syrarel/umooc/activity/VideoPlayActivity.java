/*
 * Plays one video file in landscape with the screen kept on, using the SampleVideo player from the
 * layout. The caller passes a path under VIDEO_FILE_PATH_KEY and an optional resume position under
 * "position". initView resolves the path, sets up the player and OrientationUtils, wires the back
 * and fullscreen buttons, and starts playback after a short delay. Rotation stays off until the
 * player reports that it is prepared, and onDestroy releases the players, the cache and the
 * orientation listener.
 */
package com.syrarel.umooc.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.mivatro.videoplayer.SampleVideo;
import com.mivatro.videoplayer.listener.SampleListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.util.FileUtil;

/**
 * 视频播放页面。
 *
 */

public class VideoPlayActivity extends AppCompatActivity {

    public static final String VIDEO_FILE_PATH_KEY = "filePath";

    private String mVideoPath;

    private int mVideoPlayerLastPosition;
    private SampleVideo detailPlayer;
    private OrientationUtils orientationUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplay);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //强制为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The value is -1 when the extra is absent; initView seeks only for positive values, so
        // both 0 and a missing extra start from the beginning.
        mVideoPlayerLastPosition = this.getIntent().getIntExtra("position", -1);

        mVideoPath = getIntent().getStringExtra(VIDEO_FILE_PATH_KEY);

        initView();
    }

    /**
     * 初始化UI。
     */
    private void initView() {

        detailPlayer = (SampleVideo) findViewById(R.id.video_player);

        // The extra holds a path that FileUtil turns into a full local file path before it reaches
        // the player.
        mVideoPath = FileUtil.localFileFullPath(mVideoPath);

        detailPlayer.setUp(mVideoPath, true, "");
        if (this.mVideoPlayerLastPosition > 0) {
            detailPlayer.setSeekOnStart(this.mVideoPlayerLastPosition);
        }

        //外部辅助的旋转，帮助全屏
        orientationUtils = new OrientationUtils(this, detailPlayer);
        //初始化不打开外部的旋转
        orientationUtils.setEnable(false);

        detailPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        detailPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Orientation is resolved first, then the player enters window fullscreen with
                // both the action bar and the status bar hidden.
                orientationUtils.resolveByClick();

                //第一个true是否需要隐藏操作栏，第二个true是否需要隐藏状态栏
                detailPlayer.startWindowFullscreen(VideoPlayActivity.this, true, true);
            }
        });

        detailPlayer.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                //开始播放了才能旋转和全屏
                orientationUtils.setEnable(true);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    // After the player leaves fullscreen, orientationUtils returns the screen to
                    // the normal player view.
                    orientationUtils.backToProtVideo();
                }
            }
        });

        // Playback starts 500 ms after setup through a one-off Handler on the main thread;
        // returning false lets the Handler's own empty handleMessage run as well, with no further
        // effect.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                detailPlayer.startVideo();
                return false;
            }
        }).sendEmptyMessageDelayed(0, 500);

    }

    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the player's default cache and releases every video player instance, not only
        // this one, before it drops the orientation listener.
        GSYVideoManager.clearAllDefaultCache(this);
        GSYVideoPlayer.releaseAllVideos();
        if (orientationUtils != null) {
            orientationUtils.releaseListener();
        }
    }

    @Override
    public void onBackPressed() {
        //先返回正常状态
        if (StandardGSYVideoPlayer.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

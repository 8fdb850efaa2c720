// Stand-in for GSYVideoPlayer's base player view (plays through android.media.MediaPlayer).
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

import java.io.IOException;

/**
 * A SurfaceView played by android.media.MediaPlayer, with a back and a fullscreen button; window
 * fullscreen hides the status (and action) bar.
 */
public class GSYVideoPlayer extends FrameLayout {
    private static GSYVideoPlayer playing;
    private static GSYVideoPlayer fullscreen;

    protected StandardVideoAllCallBack videoAllCallBack;
    private final SurfaceView surfaceView;
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private MediaPlayer mediaPlayer;
    private Activity fullscreenActivity;
    private String url;
    private long seekOnStart;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                }
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        backButton = button(context, android.R.drawable.ic_menu_revert, Gravity.TOP | Gravity.START);
        fullscreenButton = button(context, android.R.drawable.ic_menu_crop, Gravity.BOTTOM | Gravity.END);
    }

    private ImageView button(Context context, int icon, int gravity) {
        ImageView view = new ImageView(context);
        view.setImageResource(icon);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    /**
     * cacheWithPlay and title are ignored and true is always returned, while GSYVideoPlayer caches
     * during play when asked and shows the title.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        return true;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /** Plays the url given to setUp, from the seek-on-start position; only one player plays at a time. */
    public void startVideo() {
        releaseAllVideos();
        playing = this;
        mediaPlayer = new MediaPlayer();
        // No error or completion listener is set, so those events reach no callback; a failed
        // setDataSource is only printed.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                if (seekOnStart > 0) {
                    mp.seekTo((int) seekOnStart);
                }
                mp.start();
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPrepared(url);
                }
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            }
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the window flags and action bar change here; this view stays where it is, while
     * GSYVideoPlayer opens a separate player over the whole window.
     */
    public void startWindowFullscreen(Context context, boolean hideActionBar, boolean hideStatusBar) {
        fullscreenActivity = (Activity) context;
        if (hideStatusBar) {
            fullscreenActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ActionBar bar = context instanceof AppCompatActivity ? ((AppCompatActivity) context).getSupportActionBar() : null;
        if (hideActionBar && bar != null) {
            bar.hide();
        }
        fullscreen = this;
    }

    public static void releaseAllVideos() {
        if (playing != null && playing.mediaPlayer != null) {
            playing.mediaPlayer.release();
            playing.mediaPlayer = null;
        }
        playing = null;
    }

    /** Leaves window fullscreen; true when a player was in it. */
    public static boolean backFromWindowFull(Context context) {
        GSYVideoPlayer player = fullscreen;
        if (player == null) {
            return false;
        }
        fullscreen = null;
        player.fullscreenActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (player.fullscreenActivity instanceof AppCompatActivity && ((AppCompatActivity) player.fullscreenActivity).getSupportActionBar() != null) {
            ((AppCompatActivity) player.fullscreenActivity).getSupportActionBar().show();
        }
        if (player.videoAllCallBack != null) {
            player.videoAllCallBack.onQuitFullscreen(player.url);
        }
        return true;
    }
}

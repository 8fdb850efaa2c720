/*
 * Plays audio through one shared MediaPlayer. play(FileInputStream) prepares and starts at once,
 * while play(String) prepares in the background. Flags track pause and stop during that background
 * preparation. The listener's onStop runs before each new play, on completion and on stop();
 * onPrepared runs after a background prepare unless stop() came first.
 */
package com.mivatro.chatlib.utils;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.mivatro.chatlib.business.InitBusiness;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 音频播放控制类
 */
public class MediaUtil {

    private static final String TAG = "MediaUtil";
    /**
     * Set by stop() and cleared by each play(source); while it is set, a late onPrepared callback
     * is ignored.
     */
    private boolean isStoped = false;
    private boolean isPause;
    /**
     * True from prepareAsync until onPrepared, so pause() can tell that preparation is still
     * running.
     */
    private boolean isPrepare;
    /**
     * Marks a pause that stopped a pending preparation, so play() must call prepareAsync again
     * instead of start.
     */
    private boolean isPrepareStopped;
    private static MediaUtil instance = new MediaUtil();
    private MediaPlayer player;
    private EventListener eventListener;

    private MediaUtil() {
        player = new MediaPlayer();
    }

    public static MediaUtil getInstance() {
        return instance;
    }

    public MediaPlayer getPlayer() {
        return this.player;
    }

    /**
     * Player listeners are attached only when both the player and the listener are non-null.
     * Passing null clears the field but leaves older player listeners in place. Because onError
     * returns false, MediaPlayer then calls onCompletion, so errors also reach onStop.
     */
    public void setEventListener(final MediaUtil.EventListener eventListener) {
        if (this.player != null && eventListener != null) {
            this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    eventListener.onStop();
                }
            });
            this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    if (!MediaUtil.this.isStoped) {
                        MediaUtil.this.isPrepare = false;
                        eventListener.onPrepared();
                    }
                }
            });
            this.player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        }
        this.eventListener = eventListener;
    }

    public void play(FileInputStream fis) {
        try {
            this.isStoped = false;
            this.isPrepareStopped = false;
            if (this.eventListener != null) {
                // Tells the listener the previous clip has ended before the player is reset for
                // the new one.
                this.eventListener.onStop();
            }
            this.player.reset();
            this.player.setDataSource(fis.getFD());
            // prepare() is synchronous and blocks the calling thread until the file is ready.
            this.player.prepare();
            this.player.start();
        } catch (IOException e) {
            Log.e("MediaUtil", "play error:" + e);
            this.stop();
        }

    }

    public void play(String httpSource) {
        try {
            this.isStoped = false;
            if (this.eventListener != null) {
                this.eventListener.onStop();
            }
            this.player.reset();
            this.player.setDataSource(httpSource);
            // Set before prepareAsync so that a pause() before onPrepared goes down the
            // stop-and-reprepare path.
            this.isPrepare = true;
            this.isPrepareStopped = false;
            this.player.prepareAsync();
        } catch (IOException e) {
            this.stop();
            Log.e("MediaUtil", "play error:" + e);
        }
    }

    public boolean isPause() {
        return this.isPause;
    }

    public void play() {
        if(this.isPause && this.player != null) {
            // A player stopped during preparation can't start; prepareAsync from the stopped state
            // prepares it again, and isPrepare is restored for that new preparation.
            if(this.isPrepareStopped) {
                this.isPrepareStopped = false;
                this.isPrepare = true;
                this.player.prepareAsync();
            } else {
                this.player.start();
            }
        }
        this.isPause = false;
    }

    public void pause() {
        // Pausing during preparation stops the player instead, since MediaPlayer can stop while
        // preparing but can't pause.
        if(this.isPrepare) {
            this.isPrepare = false;
            this.isPause = true;
            if(this.player != null) {
                this.isPrepareStopped = true;
                this.player.stop();
            }
        } else if(this.player != null) {
            this.player.pause();
            this.isPause = true;
        }

    }

    public void stop() {
        this.isStoped = true;
        this.isPause = false;
        this.isPrepare = false;
        // Only a playing player is stopped; isPrepareStopped is not reset here, but both
        // play(source) methods reset it.
        if(this.player != null && this.player.isPlaying())
            this.player.stop();
        if(this.eventListener != null)
            this.eventListener.onStop();

    }

    public long getDuration(String path){
        // Uses a separate short-lived player so the shared player is left alone; getDuration gives
        // milliseconds, and the player is released right after.
        MediaPlayer durationPlayer = MediaPlayer.create(InitBusiness.mContext, Uri.parse(path));
        long duration = durationPlayer.getDuration();
        durationPlayer.release();
        return duration;
    }

    public interface EventListener {
        void onStop();

        void onPrepared();

        void onError();
    }
}

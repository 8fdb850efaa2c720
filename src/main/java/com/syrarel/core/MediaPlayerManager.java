package com.syrarel.core;

import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PlayerState;
import com.syrarel.umooc.LEIApplication;

import java.io.IOException;

/**
 * Lazily created singleton around one PLMediaPlayer built on the application context, so the
 * player and its volume persist between callers. setDataSource acts only when the path changes,
 * resetting the player if a path was already set. prepare then either prepares asynchronously,
 * with onPrepared starting playback, or starts at once. The last volume from setVolume is
 * reapplied whenever playback starts. After release, or if construction failed, the player field
 * is null and is never recreated, and the other methods dereference it.
 */
public class MediaPlayerManager {
    private PLMediaPlayer mMediaPlayer;
    private String mVideoPath;
    /**
     * Stored volume defaults to 0 on both channels, so playback is silent until setVolume is
     * called.
     */
    float volLeft = 0;
    float volRight = 0;
    private static MediaPlayerManager mInstance;
    private MediaPlayerManager() {
        initMediaPlayer();
    }

    public static MediaPlayerManager getInstance() {
        if (mInstance == null) {
            synchronized (MediaPlayerManager.class) {
                // Checked again inside the lock so two threads that both saw null create only one
                // instance.
                if(mInstance == null){
                    mInstance = new MediaPlayerManager();
                }
            }
        }
        return mInstance;
    }

    public PLMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }


    private void initMediaPlayer(){
        // A missing native library surfaces as UnsatisfiedLinkError, an Error the Exception catch
        // would not take. Either failure leaves mMediaPlayer null.
        try {
            mMediaPlayer = new PLMediaPlayer(LEIApplication.getInstance(), createAVOptions());
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setDataSource(String videoPath){
        // The same path, including both null, is a no-op, so repeating the call before prepare
        // keeps the loaded source.
        if(!TextUtils.equals(mVideoPath,videoPath)){
            if(!TextUtils.isEmpty(mVideoPath)){
                // hasReset makes the next prepare call prepareAsync even when the reported state
                // is neither IDLE nor ERROR.
                hasReset = true;
                mMediaPlayer.reset();
            }
            mVideoPath = videoPath;
            try {
                mMediaPlayer.setDataSource(videoPath);
            } catch (IOException e) {
                // Clearing the path on failure lets a retry with the same path run instead of
                // being skipped.
                mVideoPath = null;
                e.printStackTrace();
            }
        }


    }

    public void setDisplay(SurfaceHolder surfaceHolder){
        mMediaPlayer.setDisplay(surfaceHolder);
    }
    public void setSurface(Surface surface){
        mMediaPlayer.setSurface(surface);
    }
    private boolean hasReset;
    public void prepare(){
        Log.e("test", "prepare() state:"+           mMediaPlayer.getPlayerState());
        // Prepares when idle, after an error or after a reset. While preparing, onPrepared starts
        // it. Otherwise the player is taken as prepared and started directly.
        if(mMediaPlayer.getPlayerState() == PlayerState.IDLE || mMediaPlayer.getPlayerState() == PlayerState.ERROR || hasReset == true){
            hasReset = false;

            mMediaPlayer.prepareAsync();


        }else if(mMediaPlayer.getPlayerState() != PlayerState.PREPARING){

            mMediaPlayer.start();
            mMediaPlayer.setVolume(volLeft, volRight);

        }

    }
    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            return false;
        }


    };
    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            return true;
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer mp, int percent) {

        }
    };
    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer mp, int preparedTime) {
            Log.e("test", "On Prepared ! prepared time = " + preparedTime + " ms");

            mMediaPlayer.getMetadata();



            mMediaPlayer.start();
            // Reapplied after start so a volume set before preparation finished takes effect.
            mMediaPlayer.setVolume(volLeft, volRight);
        }
    };

    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer mp, int width, int height) {
            Log.i("SSSSS", "onVideoSizeChanged: width = " + width + ", height = " + height);
        }
    };

    private AVOptions createAVOptions() {

        AVOptions options = new AVOptions();

        // Options are set by string key: "timeout" gets 10000 and "mediacodec" gets 0.
        options.setInteger("timeout", 10 * 1000);

        options.setInteger("mediacodec", 0);

        return options;
    }


    public void pause() {
        mMediaPlayer.pause();
    }

    public void release(){
        if(mMediaPlayer != null){
            // Stop, then release, then clear the field, so a second release does nothing; the
            // singleton itself remains with a null player.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }
    public void stop(){
        mMediaPlayer.stop();
    }
    /**
     * Does exactly what pause does.
     */
    public void pasue(){
        mMediaPlayer.pause();
    }

    public void setVolume( float left, float right ){
        // Stored before applying so that prepare and onPrepared can reapply the values after each
        // start.
        volLeft = left;
        volRight = right;
        mMediaPlayer.setVolume(volLeft, volRight);

        Log.e("SSSSS","set vol=="+volLeft+" , "+volRight);

    }

    public void start(){
        mMediaPlayer.start();
    }
}

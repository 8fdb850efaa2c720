// Stand-in for PLDroid's PLMediaPlayer: hands on to android.media.MediaPlayer and tracks its state.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;

public class PLMediaPlayer {
    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp, int preparedTime);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(PLMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(PLMediaPlayer mp, int width, int height);
    }

    private final MediaPlayer player = new MediaPlayer();
    /**
     * RECONNECTING is never set here, as nothing reconnects a dropped stream.
     */
    private PlayerState state = PlayerState.IDLE;
    private long prepareStart;
    private OnPreparedListener onPrepared;
    private OnInfoListener onInfo;
    private OnErrorListener onError;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnVideoSizeChangedListener onVideoSizeChanged;

    /**
     * The context and options are not used here, while PLDroid's player applies the AVOptions it
     * is given.
     */
    public PLMediaPlayer(Context context, AVOptions options) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                state = PlayerState.PREPARED;
                if (onPrepared != null) {
                    onPrepared.onPrepared(PLMediaPlayer.this, (int) (SystemClock.elapsedRealtime() - prepareStart));
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    state = PlayerState.BUFFERING;
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    state = PlayerState.PLAYING;
                }
                return onInfo != null && onInfo.onInfo(PLMediaPlayer.this, what, extra);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = PlayerState.ERROR;
                // The code handed on is MediaPlayer's what value, not one of PLDroid's own error
                // codes; with no listener true is returned, so MediaPlayer does not go on to
                // report completion.
                return onError == null || onError.onError(PLMediaPlayer.this, what);
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onBufferingUpdate != null) {
                    onBufferingUpdate.onBufferingUpdate(PLMediaPlayer.this, percent);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (onVideoSizeChanged != null) {
                    onVideoSizeChanged.onVideoSizeChanged(PLMediaPlayer.this, width, height);
                }
            }
        });
        // Completion only updates the state; OnCompletionListener and OnSeekCompleteListener have
        // no setter here, so they are never called.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (state != PlayerState.ERROR) {
                    state = PlayerState.COMPLETED;
                }
            }
        });
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void prepareAsync() {
        state = PlayerState.PREPARING;
        prepareStart = SystemClock.elapsedRealtime();
        player.prepareAsync();
    }

    public void start() {
        player.start();
        state = PlayerState.PLAYING;
    }

    public void pause() {
        player.pause();
        state = PlayerState.PAUSED;
    }

    /** A stopped player has to be prepared again, so it reports IDLE. */
    public void stop() {
        player.stop();
        state = PlayerState.IDLE;
    }

    public void reset() {
        player.reset();
        state = PlayerState.IDLE;
    }

    public void release() {
        player.release();
        state = PlayerState.IDLE;
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public PlayerState getPlayerState() {
        return state;
    }

    /**
     * Always empty here; PLDroid's player returns the stream's metadata.
     */
    public HashMap<String, String> getMetadata() {
        return new HashMap<String, String>();
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdate = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChanged = listener;
    }
}

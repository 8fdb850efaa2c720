/*
 * Plays one audio source, either streamed from a string starting with "http" or read from a local
 * file path, inside an inflated layout with two looks: a controller style with a play button,
 * remaining-time label and progress bar, and a normal style with a single play/pause image. Clicks
 * run through onClick, which lazily creates a MediaPlayer and then pauses, resumes or loads the
 * source from scratch. Before playing, the view broadcasts MEDIA_PAUSE through the shared
 * DataBaseObservable and then registers itself, so other registered observers are told to pause
 * while this one joins them. update turns later MEDIA_PAUSE and MEDIA_STOP broadcasts into
 * pauseAudio or stopAudio. In controller style a Timer ticks once a second onto a main-looper
 * Handler that refreshes the time label and progress bar.
 */
package com.syrarel.common.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.mivatro.chatlib.utils.MediaUtil;
import com.mivatro.uilib.utils.AnimationUtils;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PlayerState;
import com.syrarel.core.event.DataBaseObservable;
import com.syrarel.dongcai.R;
import com.syrarel.dongcai.databinding.AudioPlayerLayoutBinding;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.ViewUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer extends LinearLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, Observer, MediaUtil.EventListener {

    /**
     * Values accepted by setStyle and compared by value in the style branches; style starts as
     * StyleController.
     */
    public static int StyleController = 1;
    public static int StyleNormal = 2;

    /**
     * Created lazily by initPlayer, then released and set to null by stopAudio, so the next click
     * builds a fresh one.
     */
    private MediaPlayer player;

    /**
     * Read only on a fresh start: a value starting with "http" is streamed, and anything else is
     * opened as a file path.
     */
    private String mAudioUrl;
    int style = StyleController;

    /**
     * Bound to the main looper so that timer ticks, which run on the Timer's own thread, update
     * views on the UI thread.
     */
    private Handler handler;
    /**
     * Drives the once-a-second refresh; the pause, completion and stop paths cancel it and set it
     * to null.
     */
    Timer mPlayerTimer;

    AudioPlayerLayoutBinding audioPlayerLayoutBinding;

    boolean playerIsPlaying;

    /**
     * True only while the user drags the seek bar, so onProgressChanged ignores changes made by
     * the timer.
     */
    boolean touch;
    /**
     * Marks a track that was paused partway through, so the next click resumes with start()
     * instead of resetting and reloading the source.
     */
    private boolean pause;
    /**
     * Seek handling and the pause/stop paths touch this only after a null check.
     */
    private PLMediaPlayer plMediaPlayer;


    public AudioPlayer(Context context) {
        this(context, null);
    }

    public AudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }


    //  region    初始化数据

    private void setupView() {
        // Attaching to this view makes the layout's views its children; the bar starts disabled,
        // and the pause, completion and stop paths disable it again.
        audioPlayerLayoutBinding = DataBindingUtil.inflate(ViewUtil.getInflater(getContext()), R.layout.audio_player_layout, this, true);
        audioPlayerLayoutBinding.playImg.setOnClickListener(this);
        audioPlayerLayoutBinding.audioProgress.setEnabled(false);
        audioPlayerLayoutBinding.audioProgress.setOnSeekBarChangeListener(this);

    }

    // endregion


    //  region    音频播放

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // Listeners are attached only when the player is first created, so they survive pauses but
        // are rebuilt after stopAudio nulls the player.
        if (player == null) {
            player = new MediaPlayer();

            // On completion the controller style clears the button, stops the timer and shows
            // "--:--" with the bar at 0; the normal style only restores the play icon.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (style == StyleController) {
                        audioPlayerLayoutBinding.playImg.setSelected(false);
                        if (mPlayerTimer != null) {
                            mPlayerTimer.cancel();
                            mPlayerTimer = null;
                        }
                        audioPlayerLayoutBinding.audioPlayTime.setText("--:--");
                        audioPlayerLayoutBinding.audioProgress.setEnabled(false);
                        audioPlayerLayoutBinding.audioProgress.setProgress(0);
                    } else if (style == StyleNormal) {
                        audioPlayerLayoutBinding.audioPlayCtlImg.setImageResource(R.drawable.option_play);
                    }
                }
            });

            // Handles the end of prepareAsync, which streamed sources use; playUpdateView runs
            // first to swap the spinner for the time label and start the timer.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playUpdateView();
                    mp.start();
                }
            });

            // Puts the time label back in place of the spinner. Returning false lets MediaPlayer
            // go on to call the completion listener, which resets the rest of the controls.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtil.err("onError==" + what + " extra==" + extra);
                    if (style == StyleController) {
                        audioPlayerLayoutBinding.audioPlayTime.setVisibility(View.VISIBLE);
                        audioPlayerLayoutBinding.audioPlayLoadingImg.setVisibility(View.GONE);
                        audioPlayerLayoutBinding.audioPlayLoadingImg.clearAnimation();
                        audioPlayerLayoutBinding.playImg.setSelected(false);
                    } else if (style == StyleNormal) {
                        audioPlayerLayoutBinding.audioPlayCtlImg.setImageResource(R.drawable.option_play);
                    }
                    return false;
                }
            });
        }
    }


    /**
     * 音频播放过程中的ui更新
     */
    final void playUpdateView() {
        // Does nothing in normal style, which has no time label or bar to refresh.
        if (style == StyleController) {
            if (handler == null) {
                // dispatchMessage is overridden so that every message, whatever its what value,
                // triggers a refresh.
                handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void dispatchMessage(Message msg) {
                        super.dispatchMessage(msg);
                        updateAudioPlayTime();
                    }
                };
            }
            audioPlayerLayoutBinding.audioPlayLoadingImg.setVisibility(View.GONE);
            audioPlayerLayoutBinding.audioPlayLoadingImg.clearAnimation();
            audioPlayerLayoutBinding.audioPlayTime.setVisibility(View.VISIBLE);
            // Refreshes at once because the timer's first tick comes only after 1000 ms.
            updateAudioPlayTime();
            mPlayerTimer = new Timer();
            mPlayerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 1000, 1000);
        }
    }

    /**
     * 播放过程中对播放时间、进度条的更新
     */
    private void updateAudioPlayTime() {
        if (player != null) {
            // Shows the time left: for example, a duration of 185000 ms at position 60000 ms gives
            // 125 s, printed as "-2:05".
            long seconds = (player.getDuration() - player.getCurrentPosition()) / 1000;
            int munites = (int) (seconds / 60);
            int second = (int) (seconds % 60);
            audioPlayerLayoutBinding.audioPlayTime.setText(String.format("-%d:%02d", munites, second));
            long currentSeconds = player.getCurrentPosition() / 1000;
            long totalSeconds = player.getDuration() / 1000;
            // Progress is a percentage of whole seconds, truncated: 60 of 185 seconds gives 32.43,
            // which is set as 32.
            int playProgress = (int) (((double) currentSeconds / (double) totalSeconds) * (double) 100);
            audioPlayerLayoutBinding.audioProgress.setProgress(playProgress);
        }
    }


    /**
     * Only stores the source. A paused track resumes on the old one, because only the fresh-start
     * branch of onClick reads this field.
     */
    public void setAudio(String audio) {
        mAudioUrl = audio;
    }

    public void setStyle(int style) {
        this.style = style;
        // Only the normal style wires audioPlayCtlImg to onClick here; playImg is wired in
        // setupView, and any other value changes no visibility.
        if (style == StyleController) {
            audioPlayerLayoutBinding.audioPlayerStyleNormal.setVisibility(View.GONE);
            audioPlayerLayoutBinding.audioPlayerStyleController.setVisibility(View.VISIBLE);
        } else if (style == StyleNormal) {
            audioPlayerLayoutBinding.audioPlayerStyleController.setVisibility(View.GONE);
            audioPlayerLayoutBinding.audioPlayerStyleNormal.setVisibility(View.VISIBLE);
            audioPlayerLayoutBinding.audioPlayCtlImg.setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        // Runs first on every click because stopAudio may have released and nulled the player.
        initPlayer();
        if (v == audioPlayerLayoutBinding.playImg) {
            // Pausing also unregisters from the observable, so broadcasts from other players leave
            // this paused one alone.
            if (player.isPlaying()) {
                v.setSelected(false);
                if (mPlayerTimer != null) {
                    mPlayerTimer.cancel();
                    mPlayerTimer = null;
                }
                audioPlayerLayoutBinding.audioProgress.setEnabled(false);
                DataBaseObservable.dataBaseObservable().deleteObserver(this);
                pause = true;
                player.pause();

            } else if (pause) {
                // Broadcasting before re-registering means this view is not among the observers
                // told to pause.
                DataBaseObservable.dataBaseObservable().notifyObservers(DataBaseObservable.MEDIA_PAUSE);
                DataBaseObservable.dataBaseObservable().addObserver(this);
                playUpdateView();
                v.setSelected(true);
                player.start();
                pause = false;
            } else {
                DataBaseObservable.dataBaseObservable().notifyObservers(DataBaseObservable.MEDIA_PAUSE);
                v.setSelected(true);
                // The spinner replaces the time label until onPrepared or onError brings the label
                // back.
                audioPlayerLayoutBinding.audioPlayTime.setVisibility(View.GONE);
                audioPlayerLayoutBinding.audioPlayLoadingImg.setVisibility(View.VISIBLE);
                AnimationUtils.startRotateAnimation(audioPlayerLayoutBinding.audioPlayLoadingImg);
                DataBaseObservable.dataBaseObservable().addObserver(this);
                try {
                    // Streams go through prepareAsync and start in onPrepared; local files are
                    // prepared synchronously and started right here.
                    if (mAudioUrl.startsWith("http")) {
                        // reset returns the player to its idle state, the only state in which
                        // setDataSource is allowed.
                        player.reset();
                        player.setDataSource(mAudioUrl);
                        player.prepareAsync();
                    } else {
                        player.reset();
                        player.setDataSource(new FileInputStream(new File(mAudioUrl)).getFD());
                        player.prepare();
                        player.start();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtil.err("=======prepareAsync========");
            }
        } else if (v == audioPlayerLayoutBinding.audioPlayCtlImg) {
            if (player.isPlaying()) {
                v.setSelected(false);
                audioPlayerLayoutBinding.audioPlayCtlImg.setImageResource(R.drawable.option_play);
                DataBaseObservable.dataBaseObservable().deleteObserver(this);
                pause = true;
                player.pause();
            } else if (pause) {
                DataBaseObservable.dataBaseObservable().notifyObservers(DataBaseObservable.MEDIA_PAUSE);
                DataBaseObservable.dataBaseObservable().addObserver(this);
                playUpdateView();
                v.setSelected(true);
                audioPlayerLayoutBinding.audioPlayCtlImg.setImageResource(R.drawable.option_pause);
                player.start();
                pause = false;
            } else {
                DataBaseObservable.dataBaseObservable().notifyObservers(DataBaseObservable.MEDIA_PAUSE);
                DataBaseObservable.dataBaseObservable().addObserver(this);
                v.setSelected(true);
                audioPlayerLayoutBinding.audioPlayCtlImg.setImageResource(R.drawable.option_pause);
                try {
                    if (mAudioUrl.startsWith("http")) {
                        player.reset();
                        player.setDataSource(mAudioUrl);
                        player.prepareAsync();
                    } else {
                        player.reset();
                        player.setDataSource(new FileInputStream(new File(mAudioUrl)).getFD());
                        player.prepare();
                        player.start();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtil.err("=======prepareAsync========");
            }
        }
    }

    /**
     * True in the states where plMediaPlayer is loading or playing, so pause or stop is sent to it
     * only then.
     */
    private boolean canStop() {
        PlayerState playerState = plMediaPlayer.getPlayerState();
        switch (playerState) {
            case PREPARED:
            case PREPARING:
            case PLAYING:
            case BUFFERING:
            case RECONNECTING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Runs on a MEDIA_PAUSE broadcast. A playing track is paused and marked for resume; otherwise
     * reset drops any prepared or loading source, so the next click reloads it. Unregistering
     * means later broadcasts skip this view until the user plays again.
     */
    private void pauseAudio() {
        if (style == StyleController) {
            audioPlayerLayoutBinding.playImg.setSelected(false);
            audioPlayerLayoutBinding.audioProgress.setEnabled(false);
        } else if (style == StyleNormal) {
            audioPlayerLayoutBinding.audioPlayCtlImg.setImageResource(R.drawable.option_play);
        }
        DataBaseObservable.dataBaseObservable().deleteObserver(this);
        audioPlayerLayoutBinding.audioPlayLoadingImg.setVisibility(View.GONE);
        audioPlayerLayoutBinding.audioPlayLoadingImg.clearAnimation();
        if (player.isPlaying()) {
            player.pause();
            pause = true;
        } else {
            player.reset();
        }
        if (plMediaPlayer != null && canStop()) {
            plMediaPlayer.pause();
        }
        if (mPlayerTimer != null) {
            mPlayerTimer.cancel();
            mPlayerTimer = null;
        }
    }

    /**
     * Runs on MEDIA_STOP and frees the player for good; the next click creates a new one through
     * initPlayer.
     */
    private void stopAudio() {
        DataBaseObservable.dataBaseObservable().deleteObserver(this);
        if (style == StyleController) {
            audioPlayerLayoutBinding.playImg.setSelected(false);
            audioPlayerLayoutBinding.audioProgress.setEnabled(false);
        } else if (style == StyleNormal) {
            audioPlayerLayoutBinding.audioPlayCtlImg.setImageResource(R.drawable.option_play);
        }
        // The player is released below, so there is nothing left to resume.
        if (player.isPlaying()) {
            pause = false;
        } else {
            player.reset();
        }
        player.stop();
        player.release();
        player = null;
        if (plMediaPlayer != null && canStop()) {
            plMediaPlayer.stop();
            plMediaPlayer.release();
            plMediaPlayer = null;
        }

        if (mPlayerTimer != null) {
            mPlayerTimer.cancel();
            mPlayerTimer = null;
        }
    }

    //endregion

    @Override
    public void update(Observable observable, Object data) {
        LogUtil.err("=======update========" + data);
        // Calling equals on the constant makes a null argument match neither case.
        if (DataBaseObservable.MEDIA_PAUSE.equals(data)) {
            pauseAudio();
        } else if (DataBaseObservable.MEDIA_STOP.equals(data)) {
            stopAudio();
        }
    }


    //  region    进度条
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only during a user drag and resumes playback straight away, clearing pause.
        if (plMediaPlayer != null) {
            if (touch) {
                long seekTime = (long) (((float) progress / 100) * plMediaPlayer.getDuration());
                player.seekTo(progress);
                player.start();
                pause = false;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing for the drag sets pause, so a click after the drag resumes playback rather than
        // reloading the source.
        if (plMediaPlayer != null) {
            touch = true;
            if (player.isPlaying()) {
                player.pause();
                pause = true;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared unconditionally so that later timer-driven setProgress calls don't seek.
        touch = false;
    }


    //endregion

    //  region 事件监听


    @Override
    public void onStop() {
        // MediaUtil.EventListener callback that resets the controls the same way the MediaPlayer
        // completion listener does.
        if (style == StyleController) {
            audioPlayerLayoutBinding.playImg.setSelected(false);
            if (mPlayerTimer != null) {
                mPlayerTimer.cancel();
                mPlayerTimer = null;
            }
            audioPlayerLayoutBinding.audioPlayTime.setText("--:--");
            audioPlayerLayoutBinding.audioProgress.setEnabled(false);
            audioPlayerLayoutBinding.audioProgress.setProgress(0);
        } else if (style == StyleNormal) {
            audioPlayerLayoutBinding.audioPlayCtlImg.setImageResource(R.drawable.option_play);
        }
    }

    @Override
    public void onPrepared() {
        // Mirrors the MediaPlayer prepared listener: it refreshes the view before starting
        // playback.
        playUpdateView();
        player.start();
    }

    @Override
    public void onError() {
        // Mirrors the MediaPlayer error listener, without the logging.
        if (style == StyleController) {
            audioPlayerLayoutBinding.audioPlayTime.setVisibility(View.VISIBLE);
            audioPlayerLayoutBinding.audioPlayLoadingImg.setVisibility(View.GONE);
            audioPlayerLayoutBinding.audioPlayLoadingImg.clearAnimation();
            audioPlayerLayoutBinding.playImg.setSelected(false);
        } else if (style == StyleNormal) {
            audioPlayerLayoutBinding.audioPlayCtlImg.setImageResource(R.drawable.option_play);
        }
    }

    //endregion
}

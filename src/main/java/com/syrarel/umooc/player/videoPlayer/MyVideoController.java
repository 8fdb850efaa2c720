/*
 * Draws and drives the control bar over a video: a seek bar, elapsed and total time labels, a
 * play/pause toggle and orientation buttons. After initView inflates the layout and wires the
 * clicks, a one-second Timer task polls the player on a background thread. While the player is
 * playing, that task posts to handleProgress, which updates the bar and labels on the handler's
 * thread. The player arrives through setMediaPlayer and is shared between those threads; the task
 * and release both lock the controller. Seeking goes the other way: bar positions are converted to
 * milliseconds and applied when the touch ends.
 */
package com.syrarel.umooc.player.videoPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.PLMediaPlayer;
import com.syrarel.dongcai.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyVideoController extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
	private ImageView back_img;
	private RelativeLayout control_rela;
	private ImageView full_screen_img;
	private ImageView play_img;
	private RelativeLayout play_rela;
	private SeekBar seekbar;
	private Context mContext;
	private TextView tvPlayTime,tvTotalTime;

	/**
	 * Exists from construction so initView can schedule at once; release cancels and nulls it, and
	 * play() treats null as the sign to build a fresh one.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	private VideoPlayerView playerView;
	/**
	 * Volatile because the timer thread reads it and may null it while UI callbacks use it.
	 */
	private volatile PLMediaPlayer player;
	/**
	 * When false, onStopTrackingTouch allows seeking only backwards from the current position.
	 */
	private boolean drag  = true;

	public MyVideoController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyVideoController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoController(Context context) {
		super(context);
	}

	/**
	 * Splits milliseconds into whole minutes and leftover seconds, each padded to two digits:
	 * 125000 gives 2 and 5, so "02:05". Minutes are not capped, so 6000000 gives "100:00".
	 */
	private String formatTime(long duration) {
		int minutes = (int) (duration / (1000 * 60));
		int s = (int) (duration % (1000 * 60) / (1000));
		String minutesText = "";
		String secondsText = "";
		if(minutes < 10) {
			minutesText = "0" + minutes;
		}else {
			minutesText = minutes + "";
		}
		if(s < 10) {
			secondsText = "0" + s;
		}else {
			secondsText = s + "";
		}
		return minutesText + ":" + secondsText;
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Log.e("mediaPlayer", "surface destroyed");
		// Drops pending progress updates so none reaches the views after the surface is gone.
		handleProgress.removeMessages(0);
		handleProgress.removeCallbacksAndMessages(null);
	}

	public void initView(final Context context, final VideoPlayerView videoView) {
		playerView = videoView;
		mContext = context;
		final LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.video_controller_layout, this);
		// startTimer only builds the task; the schedule call here, with delay 0 and period 1000
		// ms, starts polling as soon as the controls exist.
		startTimer();
		mTimer.schedule(mTimerTask, 0, 1000);
		seekbar = (SeekBar) v.findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(this);
		control_rela = (RelativeLayout) v.findViewById(R.id.control_rela);
		back_img = (ImageView) v.findViewById(R.id.back_img);
		full_screen_img = (ImageView) v.findViewById(R.id.full_screen_img);
		play_img = (ImageView) v.findViewById(R.id.play_img);
		tvPlayTime = (TextView) v.findViewById(R.id.tvPlayTime);
		tvTotalTime = (TextView) v.findViewById(R.id.tvTotalTime);
		play_rela = (RelativeLayout) v.findViewById(R.id.play_rela);

		// 返回键
		back_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
		// 全屏按钮
		full_screen_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the live configuration, so the toggle direction follows the actual
				// orientation rather than a stored flag.
				int orientation = context.getResources().getConfiguration().orientation;
				// From portrait the button switches to landscape and hides the back button.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					showBackButton(false);
				} else {
					((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					showBackButton(true);
				}
			}
		});
		play_rela.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decides from the player's live state; with no player set, a tap always takes the
				// play path.
				if(player != null && player.isPlaying()) {
					videoView.onClickPause(v);
					pause();
				}else {
					videoView.onClickPlay(v);
					play();
				}
			}
		});
	}
	/**
	 * 释放播放器
	 */
	public void release(){

		mTimerTask = null;
		// Cancelling stops future polls. The player is released inside the same lock the timer
		// task takes, so a poll already running finishes before the player goes away.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		play_img.setImageResource(R.drawable.video_play);
		setVisibility(View.VISIBLE);
		synchronized (this) {
			if(player != null) {
				player.release();
				player = null;
			}
		}
		// Leaves only the play icon showing, ready for a later play().
		control_rela.setVisibility(View.GONE);
		play_img.setVisibility(View.VISIBLE);
	}


	/**
	 * @param flag true 显示 browser_return 按钮
	 * 				 false 隐藏 browser_return 按钮
	 */
	public void showBackButton(boolean flag){
		if(flag){
			back_img.setVisibility(View.VISIBLE);
			full_screen_img.setImageResource(R.drawable.video_min);
		}else{
			back_img.setVisibility(View.GONE);
			full_screen_img.setImageResource(R.drawable.video_fullscreen);
		}
	}
	/**
	 * 设置 browser_return 按钮点击的监听器。
	 */
	public void setBackBtnClickListener(OnClickListener l){
		back_img.setOnClickListener(l);
	}
	/**
	 * Runs on the looper of the thread that built this controller, so view updates happen there
	 * rather than on the timer thread.
	 */
	Handler handleProgress = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// One read: the timer thread may null the field meanwhile.
			PLMediaPlayer player = MyVideoController.this.player;
			if(player != null){
				long position = player.getCurrentPosition();
				long duration = player.getDuration();
				// A position past the duration is treated as the end of the video and handed to
				// the player view.
				if(position > duration){
					if(playerView != null){
						playerView.completion();
					}
				}else if(duration > 0){
					// Scales the position into seek bar units using long arithmetic: max 100,
					// position 30000 ms and duration 120000 ms give 25.
					long pos = seekbar.getMax() * position / duration;
					seekbar.setProgress((int) pos);	
					tvPlayTime.setText(formatTime(position));
					tvTotalTime.setText(formatTime(duration));
				}
			}
		};
	};
	public void pause(){
		play_img.setImageResource(R.drawable.video_play);
		control_rela.setVisibility(View.GONE);
		play_img.setVisibility(View.VISIBLE);
	}
	public void play(){
		if(player != null && player.isPlaying()){

		}else{
			control_rela.setVisibility(View.VISIBLE);
			play_img.setVisibility(View.VISIBLE);
			// A new task is built on each call because a TimerTask can be scheduled only once; it
			// is scheduled only when a new Timer is made.
			startTimer();
			if (mTimer == null) {
				// The timer cancelled by release starts again when playback resumes.
				mTimer = new Timer();
				mTimer.schedule(mTimerTask, 0, 1000);
			}
			play_img.setImageResource(R.drawable.video_pause);
		}
	}
	/**
	 * Hides both the bar and the icon while the stream buffers.
	 */
	public void buffering(){

		control_rela.setVisibility(View.GONE);
		play_img.setVisibility(View.GONE);
	}
	/**
	 * 视频播放结束
	 */
	public void end(){
		control_rela.setVisibility(View.GONE);
		play_img.setVisibility(View.VISIBLE);
		play_img.setImageResource(R.drawable.video_play);
		if(player != null){
			// Rewinds and pauses, so the next play starts from the beginning.
			player.seekTo(0);
			player.pause();
		}
	}
	public void startTimer(){
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Locking here keeps release from freeing the player between the null check and
				// isPlaying.
				synchronized (MyVideoController.this) {
					if(player != null) {
						boolean isPlaying = false;
						try {
							isPlaying = player.isPlaying();
						}catch (IllegalStateException e){
							// A player in an illegal state is dropped, so later polls and UI
							// callbacks treat it as absent.
							player = null;
						}
						if(isPlaying) {
							// Posts only while playing, so a paused video leaves the bar where it
							// stopped.
							handleProgress.sendEmptyMessage(0);
						}
					}
				}
			}
		};
	}

	public void setDrag(boolean drag){
		this.drag = drag ;
	}
	
	public void setMediaPlayer(PLMediaPlayer player){
		this.player = player;
	}
	public boolean isShowing(){
		return getVisibility() == View.VISIBLE;
	}
	/**
	 * Seek target in milliseconds, set by the latest seek bar change and used when the touch ends.
	 */
	long progress;
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(player != null){
			// Converts bar units to milliseconds: progress 25 with max 100 and a duration of
			// 120000 ms gives 30000.
			this.progress = progress  * player.getDuration() / seekBar.getMax();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(player != null){
			if(!drag){
				long position = player.getCurrentPosition();
				// With dragging disabled, forward seeks are refused, but moving back to an earlier
				// point is still allowed.
				if(progress > position){
					return;
				}
			}
			try {
				// A player that cannot seek in its current state throws IllegalStateException,
				// which is printed and otherwise ignored.
				player.seekTo(progress);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} 
		}
	}
}

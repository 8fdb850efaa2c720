/*
 * Stacks a full-size SurfaceView under a full-size MyVideoController and routes play and pause to
 * the single MediaPlayerManager instance. setVideoPath must come before onClickPlay. onClickPlay
 * sets the source, binds this surface, prepares the player and then hands its MediaPlayer to the
 * controller. Surface creation and size changes are ignored, while surface destruction and
 * completion are passed to the controller.
 */
package com.syrarel.umooc.player.videoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.syrarel.core.MediaPlayerManager;

/**
 * A video surface with MyVideoController over it. Playback goes through the shared
 * MediaPlayerManager player.
 */
public class VideoPlayerView extends FrameLayout implements SurfaceHolder.Callback {

	private SurfaceView mSurfaceView;
	private MyVideoController mController;
	private String mVideoPath;

	public VideoPlayerView(Context context) {
		this(context, null);
	}

	public VideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceView = new SurfaceView(context);
		// Registering for its own surface's callbacks is how surfaceDestroyed reaches the
		// controller.
		mSurfaceView.getHolder().addCallback(this);
		addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mController = new MyVideoController(context);
		// Added second, so the controller draws above the video surface.
		addView(mController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// initView runs only after both children are added, and receives this view.
		mController.initView(context, this);
	}

	public void setVideoPath(String videoPath) {
		mVideoPath = videoPath;
	}

	public void onClickPlay(View view) {
		MediaPlayerManager manager = MediaPlayerManager.getInstance();
		manager.setDataSource(mVideoPath);
		manager.setDisplay(mSurfaceView.getHolder());
		// The controller gets the player only after source, display and prepare have been set on
		// it.
		manager.prepare();
		mController.setMediaPlayer(manager.getMediaPlayer());
	}

	public void onClickPause(View view) {
		MediaPlayerManager.getInstance().pause();
	}

	public void completion() {
		mController.end();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mController.surfaceDestroyed(holder);
	}
}

/*
 * Handles three Cordova actions from the web page: playing an audio file or URL in a MediaPlayer
 * set up on a background thread, stopping and releasing that player, and opening VideoPlayActivity
 * for a video path. When audio finishes or the video activity returns, the page is told through
 * sendJsMethod with a JavaScript call. execute, the playback thread, the player listeners and
 * onDestroy all share mPlayer and mMediaThread. stopAudio and onDestroy both interrupt the thread,
 * release the player and null both fields, so the next playAudio starts fresh.
 */
package com.syrarel.cordova.listener;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.syrarel.umooc.activity.VideoPlayActivity;
import com.syrarel.umooc.util.StringUtil;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;

public class UMediaPlugin extends BaseCordovaListener {

	private final String ACTION_PLAY_VIDEO = "playVideo";

	private final String ACTION_PLAY_AUDIO = "playAudio";

	private final String ACTION_STOP_AUDIO = "stopAudio";

	private final String JS_VIDEO_COMPLETION = "javascript:videoCompletion();";

	private final String JS_AUDIO_COMPLETION = "javascript:audioCompletion();";

	private MediaPlayer mPlayer;

	private Thread mMediaThread;

	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {

		// An empty default covers a missing or null first argument. playAudioFile then skips it if
		// StringUtil.valid rejects it, while playVideo passes it on unchanged as the filePath
		// extra.
		String rawArgs = "";
		if (args != null && !args.isNull(0)) {
			rawArgs = args.getString(0);
		}

		if (ACTION_PLAY_AUDIO.equals(action)) {
			playAudioFile(rawArgs);

		} else if (ACTION_STOP_AUDIO.equals(action)) {
			if (mMediaThread != null && mMediaThread.isAlive() == true) {
				mMediaThread.interrupt();
			}
			mMediaThread = null;
			if (mPlayer != null) {
				mPlayer.reset();
			}

			if (mPlayer != null) {
				if (mPlayer.isPlaying() == true) {
					mPlayer.stop();
				}
				mPlayer.release();
			}
			// The playback thread only builds a player when mPlayer is null, so clearing the field
			// here is what lets a later playAudio play again.
			mPlayer = null;
		} else if (ACTION_PLAY_VIDEO.equals(action)) {
			Intent intent = new Intent(cordova.getActivity(),
					VideoPlayActivity.class);
			intent.putExtra("filePath", rawArgs);

			// Registering as the result callback is what routes the request-code-10 result to
			// onActivityResult below.
			cordova.setActivityResultCallback(this);
			cordova.getActivity().startActivityForResult(intent, 10);
		} else {
			return super.execute(action, args, callbackContext);
		}
		// Every handled action returns true without calling callbackContext, so the page gets no
		// success or error callback.
		return true;
	}

	private void playAudioFile(final String audioFile) {

		if (StringUtil.valid(audioFile)) {
			mMediaThread = new Thread() {
				@Override
				public void run() {
					// If a player already exists, the request is dropped. A second playAudio while
					// one is playing does nothing until stopAudio clears mPlayer.
					if (mPlayer == null) {
						final MediaPlayer player = new MediaPlayer();
						mPlayer = player;
						try {
							if (audioFile.startsWith("http://") || audioFile.startsWith("https://")) {
								player.setDataSource(cordova.getActivity(),
										Uri.parse(audioFile));
							} else {
								player.setDataSource(cordova.getActivity(),
										Uri.fromFile(new File(audioFile)));
							}
							// prepareAsync returns without waiting, and playback starts in the
							// prepared listener below, possibly after this thread has already
							// ended.
							player.prepareAsync();
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									sendJsMethod(JS_AUDIO_COMPLETION);
								}
							});
							player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									// Checks the field rather than mp, so a stopAudio that nulled
									// mPlayer during preparation stops playback from starting.
									// Playback also does not start while the activity is
									// finishing.
									if (!cordova.getActivity().isFinishing()
											&& mPlayer != null) {
										mPlayer.start();
									}
								}

							});
						} catch (IOException | IllegalStateException e) {
							// playback is silently skipped when the source cannot be set, and the
							// player is dropped so the next playAudio builds a new one
							player.release();
							mPlayer = null;
						}
					}
				}
			};
			mMediaThread.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMediaThread != null && mMediaThread.isAlive() == true) {
			mMediaThread.interrupt();
		}
		mMediaThread = null;
		if (mPlayer != null) {
			if (mPlayer.isPlaying() == true) {
				mPlayer.stop();
			}
			mPlayer.release();
		}
		mPlayer = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any result code counts, so a video activity closed early also triggers
		// videoCompletion().
		if (requestCode == 10) {
			sendJsMethod(JS_VIDEO_COMPLETION);
		}
	}
}

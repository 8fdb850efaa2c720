/*
 * Connects a Cordova web page to native spoken-homework features: recording an MP3, picking an
 * audio file through ExDialog, playing audio, and deleting and uploading the file. execute sends
 * each action name to a private method. For these actions, results go back to the page as
 * javascript: URLs posted to webView, not through the CallbackContext. mSpokenFile and mFromRecord
 * are shared state: recording or picking sets the current file and its source, and upload, delete
 * and the next recording read them. Recording, upload and playback finish on recorder callbacks or
 * worker threads, so mRecorder, mPlayer and uploadUtil can change on more than one thread.
 */
package com.syrarel.cordova.listener;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mivatro.uilib.common.PermisstionStorageDialogView;
import com.syrarel.common.view.UToast;
import com.syrarel.core.RecorderTimer;
import com.syrarel.core.utils.PermissionCheckUtils;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.mp3decode.MP3Recorder;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.activity.ExDialog;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.service.AppService;
import com.syrarel.umooc.util.DateUtil;
import com.syrarel.umooc.util.FileUtil;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.util.UploadUtil;
import com.syrarel.umooc.widget.MyDialog;
import com.syrarel.umooctea.activity.BrowswerActivity;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkListener extends BaseCordovaListener {

	/**
	 * execute compares these names with String.equals, so they must match the action strings the
	 * page sends exactly.
	 */
	private final String ACTION_SELECT_FILE = "selecteSpokenFile";
	private final String ACTION_DEL_FILE = "deleteFile";
	private final String ACTION_UPLOAD_SPOKEN_FILE = "uploadSpokenFile";
	private final String ACTION_CANCEL_UPLOAD_SPOKEN_FILE = "cancelUploadSpokenFile";
	private final String ACTION_START_RECORD = "startRecord";
	private final String ACTION_STOP_RECORD = "stopRecord";
	private final String ACTION_PLAY_RECORD = "playRecord";
	private final String ACTION_STOP_PLAY_RECORD = "stopPlayRecord";

	/**
	 * Passed as the first argument to the page's clientError function through sendError.
	 */
	private final int ERROR_START_RECORD = 100;
	private final int ERROR_FILE_UPLOAD = 102;

	/**
	 * Script templates loaded into webView. String arguments go through escapeJs before they are
	 * put between the single quotes.
	 */
	private final String VOLUME_SCRIPT_FORMAT = "javascript:volume(%d)";
	private final String START_RECORD_FORMAT = "javascript:startRecord()";
	private final String STOP_RECORD_FORMAT = "javascript:stopRecord()";
	private final String SEND_RECORD_FILE_FORMAT = "javascript:recordFile('%s')";
	private final String SEND_UPLOADED_RECORD_FILE_FORMAT = "javascript:uploadedRecordFile('%s')";
	private final String ERROR_FORMAT = "javascript:clientError(%d, '%s')";
	private final String UPLOAD_PROGRESS_FORMAT = "javascript:uploadFileProgress('%s', %d)";

	private MP3Recorder mRecorder;
	private RecorderTimer mRecorderTimer;

	/**
	 * mSpokenFile is the path of the current recording or picked file. mFromRecord is true when
	 * startRecord made that path and false when the user picked it.
	 */
	private String mSpokenFile;
	private boolean mFromRecord;

	/**
	 * Set only by the stopRecord action. It is reset to 0 on start, so a recorder that stops
	 * before that action counts as too short.
	 */
	private long mRecordTime;

	private Thread mMediaThread, mUploadThread;
	private MediaPlayer mPlayer;
	private long mStartRecordTime = 0;

	@Override
	public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
		// param becomes the first argument, or stays "" when args is absent or its first item is
		// null, so handlers never get null from here.
		String param = "";
		if (args != null) {
			if (!args.isNull(0)) {
				param = args.getString(0);
			}
		}
		if (action.equals(ACTION_DEL_FILE)) {
			deleteFile(param);
		} else if (action.equals(ACTION_UPLOAD_SPOKEN_FILE)) {
			uploadSpokenFile(param);
		} else if (action.equals(ACTION_START_RECORD)) {
			mRecordTime = 0;
			if (mRecorder != null && mRecorder.isRecording()) {
				ToastUtil.showToast(cordova.getActivity(), R.string.recording1);
			} else {
				mStartRecordTime = Calendar.getInstance().getTimeInMillis();
				startRecord();
			}
		} else if (action.equals(ACTION_STOP_RECORD)) {
			// For example, a start at 10000 ms and a stop at 10600 ms give 600, which is under
			// 1000. The recorder keeps running, only a toast is shown, and the page must send
			// stopRecord again.
			mRecordTime = Calendar.getInstance().getTimeInMillis() - mStartRecordTime;
			if (mRecordTime < 1000) {
				ToastUtil.showToast(cordova.getActivity(), R.string.warning_record_time_short);
			} else {
				stopRecord();
			}
		} else if (action.equals(ACTION_PLAY_RECORD)) {
			playAudioFile(param);
		} else if (action.equals(ACTION_STOP_PLAY_RECORD)) {
			// Releasing here makes the identity checks in playAudioFile's callbacks fail, so a
			// player that is still preparing is never started.
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
		} else if (action.equals(ACTION_SELECT_FILE)) {
			Intent intent = new Intent(webView.getContext(), ExDialog.class);
			// The result callback must be registered before the activity starts, or
			// onActivityResult would not reach this listener. Request code 10 is the one
			// onActivityResult checks.
			cordova.setActivityResultCallback(this);
			cordova.getActivity().startActivityForResult(intent, 10);
		} else if (action.equals(ACTION_CANCEL_UPLOAD_SPOKEN_FILE)) {
			cancelUpload();
		} else {
			return super.execute(action, args, callbackContext);
		}
		return true;
	}

	/**
	 * Does nothing when there is no recorder. Clearing the field lets the next start create a
	 * fresh MP3Recorder.
	 */
	private void stopRecord() {
		if (mRecorder != null) {
			if (mRecorder.isRecording()) {
				mRecorder.stop();
			}
			mRecorder = null;
		}
	}

	private void startRecord() {

		// When the storage check fails and an activity exists, a permission dialog is shown and
		// the page gets ERROR_START_RECORD with the hint text. No recorder is created.
		if (!PermissionCheckUtils.storageValid() && cordova != null && cordova.getActivity() != null) {
			PermisstionStorageDialogView view =
					new PermisstionStorageDialogView(cordova.getActivity());
			final MyDialog dialog = CommonUtils.getAttendanceDialog(cordova.getActivity(),
					-1, view);
			dialog.show();
			view.setOperationListener(new PermisstionStorageDialogView.IOperationListener() {
				@Override
				public void onCloseClick() {
					dialog.dismiss();
				}

				@Override
				public void onLookSettingClick() {
					BrowswerActivity.navSelf(cordova.getActivity(), "http://help.example/?p=4264");
				}
			});
			sendError(ERROR_START_RECORD, ResourceUtils.getString(com.mivatro.uilib.R.string.permisstion_store_hint));
		} else {
			// Recordings go to appBaseDir/spokenFile, the same folder that isSpokenFile accepts
			// for upload and delete.
			File spokenDir = new File(LEIApplication.appBaseDir, "spokenFile");
			if (!spokenDir.exists()) {
				spokenDir.mkdirs();
			}
			// Only one recording is kept: the previous recorded file is deleted before a new name
			// is made; a selected file is left in place.
			if (mFromRecord && StringUtil.valid(mSpokenFile)) {
				FileUtil.deleteFile(mSpokenFile);
			}
			mFromRecord = true;
			mSpokenFile = String.format("%s/%s.mp3", spokenDir.getAbsolutePath(), DateUtil.getTempFileName());
			try {
				mRecorder = new MP3Recorder(mSpokenFile, 44100);
				// Recorder events are turned into page calls. Each loadUrl is posted to webView so
				// that it runs on the UI thread.
				mRecorder.setHandle(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case MP3Recorder.MSG_REC_STARTED:
							webView.post(new Runnable() {
								
								@Override
								public void run() {
									webView.loadUrl(START_RECORD_FORMAT);
								}
							});
							
							break;
						case MP3Recorder.MSG_REC_STOPPED:
							webView.post(new Runnable() {
								
								@Override
								public void run() {
									// This also covers a recorder that stopped on its own while
									// mRecordTime was still 0 from the start action.
									if (mRecordTime<1000) {
										
										ToastUtil.showToast(cordova.getActivity(), cordova.getActivity().getResources().getString(R.string.The_recording_time_is_too_short));
									}else {
									webView.loadUrl(STOP_RECORD_FORMAT);
									webView.loadUrl(String.format(SEND_RECORD_FILE_FORMAT, escapeJs(mSpokenFile)));
									}
									
								}
							});
							// Clearing the recorder means a later startRecord action is not
							// rejected as already recording.
							mRecorder = null;
							break;
						case MP3Recorder.MSG_VOLUME:
							final int v = msg.arg1;
							webView.post(new Runnable() {

								@Override
								public void run() {
									webView.loadUrl(String.format(VOLUME_SCRIPT_FORMAT, v));
								}
							});
							break;
						case MP3Recorder.MSG_ERROR_FILE:
							LogUtil.err("111");
							break;
						case MP3Recorder.MSG_ERROR_AUDIO_RECORD:
						// Both audio errors tell the page that recording stopped, drop the
						// recorder and ask the application to show its record-access dialog.
						case MP3Recorder.MSG_ERROR_AUDIO_READ:
							webView.post(new Runnable() {

								@Override
								public void run() {
									webView.loadUrl(STOP_RECORD_FORMAT);
								}
							});
							stopRecord();
							LEIApplication.getInstance().showRecordAccessDialog();
							break;
						default:
							break;
						}
					}
				});
				mRecorder.start();
			} catch (Exception e) {
				e.printStackTrace();
				sendError(ERROR_START_RECORD, e.getMessage());
			}
		}
	}

	/**
	 * First tells AppService whether the file was recorded or picked. The worker thread then
	 * uploads only a valid path that passes isSpokenFile; any other path produces no reply to the
	 * page.
	 */
	private void uploadSpokenFile(final String file) {
		
		Intent umIntnet = new Intent(cordova.getActivity(),AppService.class);
		umIntnet.setAction("ACTION_MobclickAgent");
		String umName = "";
		if (this.mFromRecord) {
			umName = "SPOKEN_WORK_RECORD";
		}else {
			umName = "SPOKEN_WORK_FROM_PHONE";				
		}
		umIntnet.putExtra("action", umName);
    	cordova.getActivity().startService(umIntnet);
		mUploadThread = new Thread() {
			public void run() {
				if (StringUtil.valid(file) && isSpokenFile(file)) {
					final UploadUtil util = new UploadUtil();
					uploadUtil = util;
					final String result = util.upload2Qiniu(new File(file), 2,
							new UploadUtil.UploaderProgressInteger() {

								@Override
								public void onUploading(String key, double progress) {
									// progress is scaled and truncated. For example, 0.456 gives
									// 45.6, which is cast to 45.
									int percent = (int) (progress * 100.0);
									onUploadProgress(key, percent);
								}
							});
					// cancelUpload clears uploadUtil and a later upload replaces it, so a cancelled
					// or replaced upload reports neither an error nor a result.
					if (uploadUtil == util) {
						// The string "error" marks a failed upload, and the page gets
						// ERROR_FILE_UPLOAD with the file path as its message. Any other result is
						// sent to uploadedRecordFile.
						if ("error".equals(result)) {
							sendError(ERROR_FILE_UPLOAD, file);
						} else {
							webView.post(new Runnable() {
								
								@Override
								public void run() {
									webView.loadUrl(String.format(SEND_UPLOADED_RECORD_FILE_FORMAT, escapeJs(result)));
								}
							});
						}
						
					}
				}
				
				
				
			}
		};
		mUploadThread.start();
		
	}
	
	/**
	 * The upload in progress. The upload thread compares against this field to detect whether it
	 * was cancelled or replaced.
	 */
	private UploadUtil uploadUtil;
	
	/**
	 * Sets the cancel flag on the active UploadUtil and interrupts the thread. Both fields are
	 * cleared, so a second call does nothing.
	 */
	private void cancelUpload() {
		if (uploadUtil != null) {
			uploadUtil.cancel = true;
			uploadUtil = null;
		}
		if (mUploadThread != null) {
			if (mUploadThread.isAlive()) {
				mUploadThread.interrupt();
			}
			mUploadThread = null;
		}
	}

	/**
	 * Posts to webView because sendError is also called from the upload worker thread.
	 */
	private void sendError(final int code, final String msg) {
		webView.post(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(String.format(ERROR_FORMAT, code, escapeJs(msg)));
			}
		});
	}

	private void onUploadProgress(final String key, final int progress) {
		webView.post(new Runnable() {

			@Override
			public void run() {
				webView.loadUrl(String.format(UPLOAD_PROGRESS_FORMAT, escapeJs(key), progress));
			}
		});
	}

	private void deleteFile(String key) {
		// A file picked from the phone is the user's own and is never deleted; only recordings are.
		if (StringUtil.valid(key) && !key.startsWith("http://") && isSpokenFile(key)
				&& (mFromRecord || !key.equals(mSpokenFile))) {
			FileUtil.deleteFile(key);
		}
	}

	// A spoken file is the one currently recorded or selected, or a recording in the spoken file folder.
	private boolean isSpokenFile(String path) {
		try {
			// Canonical paths resolve ".." and links. For example, spokenFile/../other.mp3 becomes
			// a path outside the folder and fails the prefix test.
			String canonical = new File(path).getCanonicalPath();
			String current = mSpokenFile;
			if (StringUtil.valid(current) && canonical.equals(new File(current).getCanonicalPath())) {
				return true;
			}
			String dir = new File(LEIApplication.appBaseDir, "spokenFile").getCanonicalPath();
			// The separator is appended so that a sibling folder such as spokenFileOld does not
			// match the spokenFile prefix.
			return canonical.startsWith(dir + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void playAudioFile(final String audioFile) {
		// An empty or null path starts no thread.
		if (StringUtil.valid(audioFile)) {
			mMediaThread = new Thread() {
				@Override
				public void run() {
					// Nothing happens while a player exists, so a second play request is ignored
					// until stop or completion clears mPlayer.
					if (mPlayer == null) {
						// The local player is used below: stop and onDestroy may clear mPlayer on
						// the UI thread meanwhile.
						final MediaPlayer player = new MediaPlayer();
						mPlayer = player;
						try {
							if (audioFile.startsWith("http://") || audioFile.startsWith("https://")) {
								player.setDataSource(cordova.getActivity(), Uri.parse(audioFile));
							} else {
								player.setDataSource(cordova.getActivity(), Uri.fromFile(new File(audioFile)));
							}
							// prepareAsync returns at once, and playback begins in onPrepared. The
							// listeners are attached just after it, on this same player.
							player.prepareAsync();
							player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
									if (mPlayer == mp) {
										mPlayer = null;
									}
								}
							});
							player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

								@Override
								public void onPrepared(MediaPlayer mp) {
									// The activity may have been closed while the player was preparing.
									if (!cordova.getActivity().isFinishing() && mPlayer == mp) {
										mp.start();
									}
								}
							});
						} catch (Exception e) {
							// IOException, IllegalArgumentException, SecurityException, or
							// IllegalStateException after a stop released the player.
							e.printStackTrace();
							player.release();
							if (mPlayer == player) {
								mPlayer = null;
							}
						}
					}
				}
			};
			mMediaThread.start();
		}
	}

	
	@Override
	public void onDestroy() {

		LogUtil.err("onDestroy");
		// Stops any recording and releases any player so that neither outlives the page.
		stopRecord();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Handles only a successful result for request 10 from ExDialog that carries an intent,
		// whose "path" extra replaces mSpokenFile.
		if (intent != null) {
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 10) {
					mSpokenFile = intent.getStringExtra("path");
					LogUtil.err(mSpokenFile);
					// A path that fails isAudioFile is rejected and mSpokenFile is cleared.
					// mFromRecord is left as it was.
					if (!FileUtil.isAudioFile(mSpokenFile)) {
						UToast.makeText(cordova.getActivity(), R.string.warning_audio_file_is_not_valid,
								Toast.LENGTH_SHORT).show();;
						mSpokenFile = null;
					} else {
						// Marking the file as picked means a later startRecord or deleteFile will
						// not delete it.
						mFromRecord = false;
						webView.post(new Runnable() {
							
							@Override
							public void run() {
								webView.loadUrl(String.format(SEND_RECORD_FILE_FORMAT, escapeJs(mSpokenFile)));
							}
						});
						
					}
				}
			}
		}
	}
	
	private void testCallback() {
		// Sends a fixed JSON object with the status "success" through callbackJsonObj from a new
		// thread.
		new Thread() {
			@Override
			public void run() {
				try {
					callbackJsonObj(new JSONObject("{\"he\":123}"),"success");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
}

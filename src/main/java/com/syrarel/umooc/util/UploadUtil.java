/*
 * Uploads local files to Qiniu storage and blocks the calling thread until the upload finishes.
 * Each upload first posts the object key to the backend token endpoint. It then hands file, key
 * and token to UploadManager, together with a progress callback and a cancellation check that
 * reads the cancel flag. The completion handler writes the key or "error" into result and counts
 * down the latch the caller waits on. Both upload methods are synchronized because they share
 * result, signal and cancel on the instance.
 */
package com.syrarel.umooc.util;

import android.annotation.SuppressLint;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.syrarel.umooc.manager.ManagerFactory;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class UploadUtil {
	/**
	 * Upload categories. RecordTypeMap turns each one into the key prefix placed before the user
	 * id.
	 */
	public static final int CHATTYPE = 0;
	public static final int COURSERECORD = 1;
	public static final int HOMERECORD = 2;
	public static final int VOTE = 3;
	public static final int HEADIMAGE = 4;
	
	public static HashMap<Integer,String> RecordTypeMap = new HashMap<Integer,String>();
	/**
	 * The upload wait treats this as minutes, so a stalled upload can block the caller for up to
	 * five hours.
	 */
	private static final int TIMEOUT = 300;

	static {
		RecordTypeMap.put(CHATTYPE, "android/record/lei/chat");
		RecordTypeMap.put(COURSERECORD, "android/record/lei/course");
		RecordTypeMap.put(HOMERECORD, "android/record/lei/homework");
		RecordTypeMap.put(VOTE, "umooc/vote/pic");
		RecordTypeMap.put(HEADIMAGE, "umooc/head");
	}
	
	public static final String RECORDURL = "android/record/lei/";
	private final String getTokenUrl = WebURLConstans.BACKEND_SERVICE_HOST + "/token/getToken";
	
	private UploadManager uploadManager;
	/**
	 * Another thread sets this to abort the running upload, and volatile makes the SDK's
	 * cancellation check see that write. Each upload resets it to false at the start.
	 */
	public volatile boolean cancel;
	CountDownLatch signal;
	private String result;

	public UploadUtil() {
		uploadManager = new UploadManager();
		cancel = false;
	}

	@SuppressLint("NewApi")
	public synchronized String upload2Qiniu(File orifile, final int type, final UploaderProgressInteger callback) {
		cancel = false;
		result = "error";

		signal = new CountDownLatch(1);
		File newFile = null;
		String fileName = orifile.getName();
		
		String oldPath = orifile.getAbsolutePath();
		// rename files whose names contain Chinese characters or spaces before uploading
		if(StringUtil.containsChinese(fileName) || fileName.indexOf(" ") != -1){
			// The extension keeps its dot, so "my note.amr" yields ".amr". A name without a dot
			// gets an empty extension.
			String extension = fileName.lastIndexOf(".") != -1 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : "";
			fileName = StringUtil.getFileName()+extension;
			newFile = new File(orifile.getParent()+"/"+fileName);
			orifile.renameTo(newFile);
		}else{
			newFile = orifile;
		}
		
		final String uId = "" + ManagerFactory.managerFactory().accountManager().getAccount().getUserID();
		String token = null;
		final String qKey = String.format("%s/%s/%s", RecordTypeMap.get(type), uId, fileName);
		RequestParams params = new RequestParams(getTokenUrl);
		params.addFormData("filename", qKey);
		RequestCall requestCall = HttpUtils.postCall(params);

		try {
			RequestCall.ResponseResult response = requestCall.execute();
			token = response.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A token request that threw leaves token null. Either null or the value "-1" skips the
		// upload and returns "error".
		if(token != null && !token.equals("-1")){
			LogUtil.err(newFile.getAbsolutePath());
			uploadManager.put(newFile, qKey, token, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					if (info != null) {
						LogUtil.err(info.error);
					}
					if (info != null && info.statusCode == 200) {
						int endPointIndex = key.lastIndexOf(".");
						String fileType = endPointIndex != -1 ? key.substring(endPointIndex) : "";
						// Audio keys with a non-mp3 extension are returned with .mp3 in its place,
						// so .../a.amr returns .../a.mp3. The object was stored under qKey.
						key = (FileUtil.isAudioFile(key) 
								&& StringUtil.valid(fileType) && !".mp3".equals(fileType)) 
								? key.replace(fileType, ".mp3") : key;
						result = key;
					} else {
						result = "error";
					}
					signal.countDown();
				}
			}, new UploadOptions(null, null, false, new UpProgressHandler() {
				@Override
				public void progress(String key, double percent) {
					if (callback != null) {
						callback.onUploading(key, percent);
					}
				}
			}, new UpCancellationSignal() {
				@Override
				public boolean isCancelled() {
					return cancel;
				}
			}));
			try {
				// Wakes on countDown, on timeout or on interrupt. If the handler has not run,
				// result is still "error". An interrupt sets cancel so the SDK stops, and restores
				// the thread's interrupt status.
				signal.await(TIMEOUT, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				e.printStackTrace();
				cancel = true;
				Thread.currentThread().interrupt();
			}
			newFile.renameTo(new File(oldPath));
			return result;
		}else{
			newFile.renameTo(new File(oldPath));
			return "error";
		}
	}
	
	/**
	 * Same flow as upload2Qiniu, but with a key chosen by the caller, no renaming and no extension
	 * rewrite.
	 */
	public synchronized String uploadFile(File file , final String qKey, final UploaderProgressInteger callback) {
		cancel = false;
		result = "error";

		signal = new CountDownLatch(1);
		String token = null;
		RequestParams params = new RequestParams(getTokenUrl);
		params.addFormData("filename", qKey);
		RequestCall requestCall = HttpUtils.postCall(params);

		try {
			RequestCall.ResponseResult response = requestCall.execute();
			token = response.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(token != null && !token.equals("-1")){
			LogUtil.err(file.getAbsolutePath());
			uploadManager.put(file, qKey, token, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					if (info != null) {
						LogUtil.err(info.error);
					}
					if (info != null && info.statusCode == 200) {
						result = key;
					} else {
						result = "error";
					}
					signal.countDown();
				}
			}, new UploadOptions(null, null, false, new UpProgressHandler() {
				@Override
				public void progress(String key, double percent) {
					if (callback != null) {
						callback.onUploading(key, percent);
					}
				}
			}, new UpCancellationSignal() {
				@Override
				public boolean isCancelled() {
					return cancel;
				}
			}));
			try {
				signal.await(TIMEOUT, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				e.printStackTrace();
				cancel = true;
				Thread.currentThread().interrupt();
			}
			return result;
		}else{
			return "error";
		}
		
	}
	
	private static boolean compareDate(Date date) {
		boolean flag = false;
		long diff;
		// 获得两个时间的毫秒时间差异
		Date now = Calendar.getInstance().getTime();
		diff = now.getTime() - date.getTime();
		
		long seconds = diff / 1000;
		if (seconds > TIMEOUT) {
			flag = true;
		}

		return flag;
	}

	/**
	 * Called by the SDK's progress handler with the object key and percent. Both upload methods
	 * accept a null callback.
	 */
	public interface UploaderProgressInteger {
		public void onUploading(String key, double progress);
	}
}

/*
 * Probes what the device allows by actually using the hardware: a short audio recording, a short
 * camera video recording, or opening and releasing the camera. Each method returns false when the
 * attempt throws. The two recording probes write a temporary file in the space directory of the
 * last activity and delete it afterwards.
 */
package com.syrarel.umooc.test;

import android.hardware.Camera;
import android.media.MediaRecorder;

import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.util.ApplicationUtil;

import java.io.File;

public class TestRecorder {

	/**
	 * 试录一段音频，检测是否允许录音
	 */
	public static boolean allowRecorder() {
		boolean result = false;
		MediaRecorder audioRecorder = null;
		try {
			String audioFilePath = String.format("%s/temp.amr", ApplicationUtil.getSpaceDirectory(LEIApplication.getInstance().getLastActivity()));
			audioRecorder = new MediaRecorder();
			audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			audioRecorder.setOutputFile(audioFilePath);
			audioRecorder.prepare();
			audioRecorder.start();
			Thread.sleep(500);
			audioRecorder.stop();
			audioRecorder.release();
			File f = new File(audioFilePath);
			if(f.exists()){
				long size = f.length();
				f.delete();
				// A recording file of exactly 782 bytes is treated as refused, and the method
				// returns false. A missing file or any other size counts as allowed.
				if(size == 782) return result;
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			// The recorder is released here only on failure; on success it was already released
			// right after stop.
			if (audioRecorder != null) {
				audioRecorder.release();
			}
		}
		return result;
	}

	/**
	 * Expects a camera already opened by the caller. It is unlocked for MediaRecorder during the
	 * test and locked again afterwards, and its preview is stopped on success.
	 */
	public static boolean allowVideoRecorder(Camera camera){
		boolean result = true;
		String mediaFilePath = String.format("%s/temp.amr", ApplicationUtil.getSpaceDirectory(LEIApplication.getInstance().getLastActivity()));
		
		MediaRecorder mediaRecorder = null;
		try {
			mediaRecorder = new MediaRecorder();
			camera.setDisplayOrientation(90);
			camera.unlock(); // 相机实例化时已被应用锁定，当需要使用MediaRecorder时，需要解除相机的锁定
			mediaRecorder.setCamera(camera);
			
			// MediaRecorder needs this order: sources first, then the output format, then size,
			// frame rate, encoders and output file, then prepare and start.
			mediaRecorder.reset();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); //设置录制音频时所使用的音频源
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); //设置录制视频时所使用的视频源
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); //设置输出MediaRecorder文件的格式
			
			mediaRecorder.setVideoSize(320, 240); //设置要捕获的视频帧的宽度和高度
			mediaRecorder.setVideoFrameRate(10); //设置要捕获的视频帧速率
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); //设置video编码格式
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC); //设置audio编码格式
			// 1,000,000 ms is about 16.7 minutes, far beyond the 500 ms actually recorded.
			mediaRecorder.setMaxDuration(1000000); //设置所录制的视频文件最大的时长 单位为毫秒
			mediaRecorder.setOutputFile(mediaFilePath); //设置输出文件路径
			
			mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() { //录制错误触发的事件
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					mr.stop();
					mr.release();
				}
			});
			mediaRecorder.prepare();
			mediaRecorder.start();
			Thread.sleep(500); 
			mediaRecorder.stop();
			mediaRecorder.reset();
			mediaRecorder.release();
			camera.lock();
			camera.stopPreview(); //停止预览
			File f = new File(mediaFilePath);
			if(f.exists()){
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			if (mediaRecorder != null) {
				mediaRecorder.release();
			}
			// A failure to relock is ignored so the temporary file is still deleted and false is
			// returned.
			try {
				camera.lock();
			} catch (Exception ignored) {
			}
			File f = new File(mediaFilePath);
			if(f.exists()){
				f.delete();
			}
		}
		return result;
	}
	
	public static boolean allowOpenCamera(){
		boolean result = true;
		try{
			// Camera.open returns null on a device without a back-facing camera; the release call
			// then throws and the method returns false.
			Camera camera = Camera.open();
			camera.release();
		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}

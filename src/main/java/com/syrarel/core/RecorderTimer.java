/*
 * Calls a named method on a given object once, after a delay: a timer task counts one-second
 * ticks, then posts to a Handler that invokes the method by reflection unless setRun(false) came
 * first.
 */
package com.syrarel.core;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class RecorderTimer extends Timer {

	private String mMethod;
	private Class<?> mParameterTypes;
	private int mRecordTime;
	private Object mInstance;
	private Handler mHandler;
	private boolean isRunning;
	private Object parameter;

	public RecorderTimer(Object instance, String method,Class<?> parameterTypes,Object para) {
		mInstance = instance;
		mMethod = method;
		mParameterTypes = parameterTypes;
		parameter = para;
		// Bound to the constructing thread's Looper, so the reflective call runs on that thread; a
		// null parameter type selects the no-argument method, and lookup or call failures are only
		// printed.
		mHandler = new Handler() {
			public void dispatchMessage(Message msg) {
				if (isRunning) {
					try {
						if(mParameterTypes!=null){
							mInstance.getClass().getMethod(mMethod,mParameterTypes)
							.invoke(mInstance,parameter);
						}else{
							mInstance.getClass().getMethod(mMethod)
							.invoke(mInstance);
						}		
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		};
	}

	public void start() {
		isRunning = true;
		mRecordTime = 0;
		schedule(new TimerTask() {

			@Override
			public void run() {
				mRecordTime++;
				// ticks once per second; fire the callback after 300 ticks
				if (mRecordTime >= 10 * 30) {
					this.cancel();
					mHandler.sendEmptyMessage(0);
				}
			}
		}, 1000, 1000);
	}

	public void setRun(boolean b) {
		isRunning = b;
	}
}

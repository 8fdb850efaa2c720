/*
 * Fetches update information from the backend and hands it to a Handler.Callback. The running call
 * is kept in a field so cancel can stop it.
 */
package com.syrarel.umooc.service;

import android.os.Handler;
import android.os.Message;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.exception.RequestException;
import com.syrarel.umooc.model.VersionInfo;
import com.syrarel.umooc.util.WebURLConstans;

import java.io.IOException;

public class VersionService {
	
	/**
	 * Replaced on every getVersion, so cancel only reaches the most recent call.
	 */
	private RequestCall requestCall;

	public void getVersion(final Handler.Callback callback){
		final String url = String.format("%s/feeds/checkupdate", WebURLConstans.BACKEND_SERVICE_HOST);
		requestCall = HttpUtils.getCall(url);
		requestCall.asyncExecute(new RequestCall.RequestCallback() {
			
			@Override
			public void onSuccessed(RequestCall.ResponseResult responseResult) {
				try{
					VersionInfo verionInfo = responseResult.getObjectData(VersionInfo.class);
					// Every outcome uses what 0. Callers tell them apart by obj: a VersionInfo on
					// success, or a String message on a parse or request failure.
					if(callback != null) callback.handleMessage(Message.obtain(null, 0, verionInfo));
				}catch(IOException e){
					e.printStackTrace();
					if(callback != null) callback.handleMessage(Message.obtain(null, 0, "请求失败"));
				}
			}
			
			@Override
			public void onLoading(long total, long current) {
				
			}
			
			@Override
			public void onFailed(RequestException errorMsg) {
				if(callback != null) callback.handleMessage(Message.obtain(null, 0, errorMsg.message));
			}
		});
	}
	
	/**
	 * Does nothing once the call has finished; the field is cleared only when a running call is
	 * cancelled.
	 */
	public void cancel(){
		if(requestCall != null && requestCall.isExecuting()) {
			requestCall.cancel();
			requestCall = null;
		}
	}
}

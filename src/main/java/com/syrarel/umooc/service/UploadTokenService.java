/*
 * Posts a file name as the form field "filename" to the token endpoint and reports back through
 * the handler. Success sends what 1 with the response body. An error status, an unreadable body or
 * a failed request sends what 0 with an exception. With a null handler the request still runs but
 * nothing is reported.
 */
package com.syrarel.umooc.service;

import android.os.Handler;
import android.os.Message;

import com.ralberio.okhttp.HttpUtils;
import com.ralberio.okhttp.RequestCall;
import com.ralberio.okhttp.RequestParams;
import com.ralberio.okhttp.exception.RequestException;
import com.syrarel.umooc.util.WebURLConstans;

import java.io.IOException;

public class UploadTokenService {
	public void getToken(String filename, final Handler handler){
		String url = String.format("%s/token/getToken", WebURLConstans.BACKEND_SERVICE_HOST);
		RequestParams requestParams = new RequestParams(url);
		requestParams.addFormData("filename", filename);
		RequestCall requestCall = HttpUtils.postCall(requestParams);
		requestCall.asyncExecute(new RequestCall.RequestCallback() {
			
			@Override
			public void onSuccessed(RequestCall.ResponseResult responseResult) {
				if(handler != null && responseResult.isSuccessful()){
					try{
						Message msg = Message.obtain(handler, 1, responseResult.getData());
						handler.sendMessage(msg);
					}catch(IOException e){
						e.printStackTrace();
						
						// A body that cannot be read is reported the same way as a failed request,
						// with the IOException as obj.
						Message msg = Message.obtain(handler, 0, e);
						handler.sendMessage(msg);
					}
				}else if(handler != null){
					Message msg = Message.obtain(handler, 0, new Exception("request error"));
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFailed(RequestException e) {
				if(handler != null){
					Message msg = Message.obtain(handler, 0, e);
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	
}

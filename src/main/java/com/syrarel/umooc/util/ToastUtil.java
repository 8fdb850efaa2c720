/*
 * Shows short-duration toasts through UToast, from either a string resource id or a message
 * string.
 */
package com.syrarel.umooc.util;

import android.app.Activity;
import android.widget.Toast;

import com.syrarel.common.view.UToast;

public class ToastUtil {
	private static String oldmsg = "";
	public static void showToast(Activity context, int msgId){
		UToast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToast(Activity context, String msg){
		UToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	private static long mLastTime = 0L;
}

/*
 * Relays a successful sync: only when the "success" extra is true does it broadcast the
 * store-course update action.
 */
package com.syrarel.umooc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncRecordReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isSuccess = intent.getBooleanExtra("success", false);
		if(isSuccess){
			context.sendBroadcast(new Intent("com.syrarel.umooc.action.mystorecourseupdate"));
		}
	}

}

/*
 * Shows its stored toast whenever any message is dispatched, whatever the message holds.
 */
package com.syrarel.umooc.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ToastHandler extends Handler {
	final Toast toast;

	ToastHandler(Toast toast) {
		this.toast = toast;
	}

	@Override
	public void dispatchMessage(Message message) {
		toast.show();
	}
}

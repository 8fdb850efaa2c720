/*
 * Builds dialogs for an Activity. getDialog inflates a layout into a MyDialog and shows it.
 * showSingleDialog turns the dialog from CommonUtils into a one-button message box. getLoadDialog
 * builds a LoadDialog without showing it. A dialog is shown only when its activity is not
 * finishing, and the dialog is returned either way.
 */
package com.syrarel.umooc.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.view.LoadDialog;
import com.syrarel.umooc.widget.MyDialog;

public class DialogUtil {

	public static Dialog getDialog(final Activity context,int... layoutIds) {
		// Only the first layout id is used, and at least one must be passed. Empty varargs throw
		// ArrayIndexOutOfBoundsException.
		View diyDialog = View.inflate(context, layoutIds[0], null);
		final Dialog dialog = new MyDialog(context, R.style.myDialogTheme,
				diyDialog, 1);
		if (context != null && !context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	public static Dialog showSingleDialog(final Activity activity,int message){
		// Resolves the string resource id to text and then takes the String overload.
		String string = activity.getResources().getString(message);
		return showSingleDialog(activity, string);
	}
	public static Dialog showSingleDialog(final Activity activity,String message){
		final Dialog dialog = CommonUtils.getDialog(activity);
		// The dialog does not close when the user taps outside it, so the OK button is the only
		// way out.
		dialog.setCanceledOnTouchOutside(false);
		// Hides the two-button row and shows only the ikonwn view as an OK button that dismisses
		// the dialog.
		dialog.findViewById(R.id.double_but).setVisibility(View.GONE);
		TextView qued = (TextView) dialog.findViewById(R.id.ikonwn);
		TextView forward = (TextView) dialog.findViewById(R.id.forward_name);
		forward.setText(message);
		qued.setVisibility(View.VISIBLE);
		qued.setText(R.string.dialog_ok);
		qued.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if(!activity.isFinishing()){
			dialog.show();
		}
		return dialog;
	}
	

	/**
	 * The caller must show the dialog and start the loading. It does not close when the user taps
	 * outside it.
	 */
	public static LoadDialog getLoadDialog(Activity context) {
		View diyDialog = View.inflate(context, R.layout.load_dialog_layout, null);
		LoadDialog dialog = new LoadDialog(context, R.style.myDialogTheme,
				diyDialog, 1);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	public static Display getDisplay(Activity context) {
		return context.getWindowManager().getDefaultDisplay();
	}
}

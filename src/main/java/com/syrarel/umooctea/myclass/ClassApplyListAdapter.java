/*
 * Backs a list of a class's join and quit applications. Each row shows a student's avatar, name
 * and an application line built from the class name, plus approve and reject buttons while the
 * application is still open. A tap on either button shows the loading dialog and sends one
 * decision through the class manager, with the account's user ID, the class ID, the student ID,
 * the decision and the row's operation type. When the request ends, the dialog is dismissed and
 * group and class-apply observers are notified. On success, a registered ApplyCountListener also
 * receives the reduced open count.
 */
package com.syrarel.umooctea.myclass;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatro.chatlib.event.GroupEvent;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.event.my.ClassManagerEvent;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.message.utils.UserUtils;
import com.syrarel.umooc.util.StringUtil;

import java.util.List;

public class ClassApplyListAdapter extends BaseAdapter {

	private Context mContext;
	private Activity mActivity;
	private LayoutInflater mInflater;

	private AllApplyBean mApplyBean;

	private List<StudentBean> mStudentsList;

	private final MyClassManager myClassManager;
	protected UserInfo mUser;
	/**
	 * Static, so it is shared by every adapter instance and overwritten by each getView call; the
	 * click handlers read a per-row copy instead.
	 */
	private static String opt;// 0:审批退班 1:审批入班

	public interface ApplyCountListener {
		public void getApplyCount(int count);
	}

	private ApplyCountListener applyCountListener;

	/**
	 * Per adapter: set from this adapter's list, decremented only when a listener is registered,
	 * and the listener gets the new value.
	 */
	private int applyCount;

	public ClassApplyListAdapter(Context context, AllApplyBean applyBean,
			List<StudentBean> students) {
		mContext = context;
		mActivity = (Activity) mContext;
		mInflater = LayoutInflater.from(mContext);
		mApplyBean = applyBean;
		mStudentsList = students;
		applyCount = countPending();

		myClassManager = ManagerFactory.managerFactory().myClassManager();
		mUser = ManagerFactory.managerFactory().accountManager().getAccount()
				.getUser();
	}

	public void setNotify(List<StudentBean> students) {
		mStudentsList = students;
		applyCount = countPending();
		notifyDataSetChanged();
	}

	/**
	 * Counts rows still awaiting a decision, meaning every status except 1 and -1, so 0 and any
	 * other value count; e.g. statuses [0, 1, -1, 2] give 2, and a null list gives 0.
	 */
	private int countPending() {
		int count = 0;
		if (mStudentsList != null) {
			for (StudentBean s : mStudentsList) {
				if (s.getStatus() != 1 && s.getStatus() != -1)
					count++;
			}
		}
		return count;
	}

	@Override
	public int getCount() {
		return mStudentsList == null ? 0 : mStudentsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mStudentsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so buttons hidden for
		// a decided row never carry over to another position.
		convertView = mInflater.inflate(R.layout.class_applylist_item, null);
		ImageView person_icon = (ImageView) convertView
				.findViewById(R.id.person_icon);
		TextView apply_pname = (TextView) convertView
				.findViewById(R.id.apply_pname);
		TextView apply_pcon = (TextView) convertView
				.findViewById(R.id.apply_pcon);
		Button item_ok_bt = (Button) convertView.findViewById(R.id.item_ok_bt);
		Button item_no_bt = (Button) convertView.findViewById(R.id.item_no_bt);
		TextView apply_end = (TextView) convertView
				.findViewById(R.id.apply_end);

		final StudentBean student = mStudentsList.get(position);

		String userSex = "";

		// A missing sex defaults to "1"; the value then goes through Integer.parseInt, so it must
		// be a decimal integer string or the call throws NumberFormatException.
		if (StringUtil.valid(student.getSex()))
			userSex = student.getSex();
		else
			userSex = "1";

		UserUtils.setUserAvatar(mContext, UserInfo.ROLE_STU, Integer.parseInt(userSex),
				person_icon, student.getAvatar());
		apply_pname.setText(student.getName());
		// Status 0 or 1 is shown as a join application and any other value as a quit application;
		// -1 then shows the rejected label and 1 the agreed label, both with the buttons hidden,
		// while other statuses keep the buttons.
		if ((student.getStatus() != 1) && (student.getStatus() != 0)) {
			apply_pcon
					.setText(String.format(
							ResourceUtils
									.getString(R.string.text_apply_quit_class_format),
							mApplyBean.getClassName()));
			opt = "0";
			if (student.getStatus() == -1) {
				item_no_bt.setVisibility(View.GONE);
				item_ok_bt.setVisibility(View.GONE);
				apply_end.setVisibility(View.VISIBLE);
				apply_end.setTextColor(mContext.getResources().getColor(
						com.mivatro.uilib.R.color.text_secon));
				apply_end.setText(R.string.class_status_rejected);
			}
		} else {
			apply_pcon
					.setText(String.format(
							ResourceUtils
									.getString(R.string.text_apply_join_class_format),
							mApplyBean.getClassName()));
			opt = "1";
			if (student.getStatus() == 1) {
				item_no_bt.setVisibility(View.GONE);
				item_ok_bt.setVisibility(View.GONE);

				apply_end.setVisibility(View.VISIBLE);
				apply_end.setText(R.string.class_status_agreed);
			}
		}
		// the operation type belongs to this row, not to the last row rendered
		final String itemOpt = opt;

		person_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});
		item_ok_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.showLoadingDialog(mActivity);
				// Decision "1" approves and "0" rejects; the student ID is sent as a string.
				setOneApply("1", student.getUserID() + "", itemOpt);
			}
		});
		item_no_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.showLoadingDialog(mActivity);
				setOneApply("0", student.getUserID() + "", itemOpt);
			}
		});
		return convertView;
	}



	private void setOneApply(String status, String id, String applyOpt) {
		myClassManager.onOneApply(mUser.getUserID() + "",
				mApplyBean.getClassID() + "", id, status, applyOpt,
				new MyClassManager.MyClassApplyCallBack() {

					@Override
					public void onAllApplySuccessed() {

					}

					@Override
					public void onAllApplyFailed(String detailMessage) {

					}

					@Override
					public void onOneApplySuccessed() {
						if (applyCountListener != null) {
							applyCount--;
							applyCountListener.getApplyCount(applyCount);
						}
						// Both the success and the failure path notify these observers, so
						// listeners reload the applications whatever the outcome.
						GroupEvent.getInstance().notifyAllObservers();
						ClassManagerEvent.getInstance()
								.notifyClassApplyUpdate();
						// CommonUtils.dialog is expected to hold the loading dialog opened by the
						// click handler before this request.
						CommonUtils.dialog.dismiss();
					}

					@Override
					public void onOneApplyFailed(String detailMessage) {
						CommonUtils.dialog.dismiss();
						CommonUtils.showErrmsg(detailMessage,
								ResourceUtils.getString(R.string.networkerror),
								mActivity);
						GroupEvent.getInstance().notifyAllObservers();
						ClassManagerEvent.getInstance()
								.notifyClassApplyUpdate();

					}

				});
	}
	
	/**
	 * Holds a single listener; a second call replaces the first.
	 */
	public void adapterApplyCount(ApplyCountListener applyCounListener) {
		this.applyCountListener = applyCounListener;
	}

}

/*
 * Shows the user's system notices as a paged list with pull-to-refresh and load-more.
 * MessageManager fetches each page asynchronously. One callback replaces the shared messages list
 * for page 1 or appends to it for later pages, then refreshes the adapter. The page and more
 * fields carry the request state between onLoadMore, refresh and that callback. Tapping a notice
 * marks it read and saves it. It then routes by the notice's type, and whether the account is a
 * student changes which types do anything.
 */
package com.syrarel.umooc.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrarel.cordova.WebActivity;
import com.syrarel.dongcai.R;
import com.syrarel.table.SysNotify;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.classes.activity.ClassesActivity;
import com.syrarel.umooc.message.adapter.SysMessageAdapter;
import com.syrarel.umooc.message.manager.MessageManager;
import com.syrarel.umooc.pulllistview.RTPullListView;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ToastUtil;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooctea.myclass.ClassAllApActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity implements
		RTPullListView.OnLoadMoreListener {

	private RTPullListView list_msg;
	private Intent msgIntent;
	private TextView title;
	private RelativeLayout null_msg;
	private SysMessageAdapter sysMessageAdapter;
	private MessageManager msgManager;
	private ImageButton ib_back;
	/**
	 * Backing list shared with the adapter: page-1 results replace its contents, and later pages
	 * are appended to it.
	 */
	private List<SysNotify> messages;
	/**
	 * True only while a load-more request is outstanding, so the callbacks can tell a next-page
	 * fetch from the first load or a refresh.
	 */
	private boolean more = false;
	/**
	 * One-based page number sent with every getSysNotify call; refresh resets it to 1.
	 */
	private int page = 1;
	/**
	 * Ends the list's spinners after a delay: what 0 completes pull-to-refresh, and any other
	 * value completes load-more.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				list_msg.onRefreshComplete();
			} else {
				list_msg.onLoadMoreComplete();
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_sys_activity);
		msgManager = new MessageManager(this);
		initView();
		initData();
	}

	private void initView() {
		ib_back = (ImageButton) findViewById(R.id.ib_leftview);
		title = (TextView) findViewById(R.id.tv_midtext);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemMessageActivity.this.finish();
			}
		});
		null_msg = (RelativeLayout) findViewById(R.id.null_msg);
	}

	private void initData() {
		title.setText(R.string.system_informs);
		list_msg = (RTPullListView) findViewById(R.id.lv_sys_messagelist);
		messages = new ArrayList<SysNotify>();
		// Starts the page-1 request; its results land in messages, which the adapter created next
		// also reads.
		getMsg();
		sysMessageAdapter = new SysMessageAdapter(this, messages);
		list_msg.setAdapter(sysMessageAdapter);
		list_msg.setOnLoadMoreListener(this);
		list_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				msgIntent = new Intent();
				// list positions are offset by the pull-to-refresh header
				SysNotify notify = messages.get(position - 1);
				// The notice is marked read and saved before routing, so a type with no matching
				// branch below is still marked read.
				notify.setReaded(true);
				msgManager.upDataSysNotify(notify);
				if (mAccount.isStu()) {
					// Type 0 broadcasts course_changed_action with select set and closes this
					// screen instead of opening another one.
					if (notify.getType() == 0) {
						Intent i = new Intent("course_changed_action");
						i.putExtra("select", true);
						sendBroadcast(i);
						finish();
					} else if (notify.getType() == 10000) {
						// Type 10000 opens openUrl unchanged in a new task, while types 2 and 4
						// prefix it with the backend host.
						if (StringUtil.valid(notify.getOpenUrl())) {
							msgIntent.setClass(SystemMessageActivity.this,
									WebActivity.class);
							msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							msgIntent.putExtra("weburl", notify.getOpenUrl());
							startActivity(msgIntent);
						}
					} else if (notify.getType() == 1) {
						msgIntent.setClass(SystemMessageActivity.this,
								ClassesActivity.class);
						msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(msgIntent);
					} else if (notify.getType() == 2) {
						if (StringUtil.valid(notify.getOpenUrl())) {
							Intent intent = new Intent(
									SystemMessageActivity.this,
									WebActivity.class);
							intent.putExtra("header", true);
							intent.putExtra("weburl",
									WebURLConstans.BACKEND_SERVICE_HOST
											+ notify.getOpenUrl());
							startActivity(intent);
						}
					} else if (notify.getType() == 4) {
						// Type 4 stores the content ID and user ID as JSON under goToResourceDet
						// before opening the page without a header.
						if (StringUtil.valid(notify.getOpenUrl())) {
							Intent intent = new Intent(
									SystemMessageActivity.this,
									WebActivity.class);
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("resourceid",
										notify.getContentID());
								jsonObject.put("userID", mAccount.getUser()
										.getUserID());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							SharedPreferencesUtils.saveMsg(
									SystemMessageActivity.this,
									"goToResourceDet",
									jsonObject.toString());
							intent.putExtra("header", false);
							intent.putExtra("weburl",
									WebURLConstans.BACKEND_SERVICE_HOST
											+ notify.getOpenUrl());
							startActivity(intent);
						}
					}
				} else {
					if (notify.getType() == 10000) {
						if (StringUtil.valid(notify.getOpenUrl())) {
							msgIntent.setClass(SystemMessageActivity.this,
									WebActivity.class);
							msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							msgIntent.putExtra("weburl", notify.getOpenUrl());
							startActivity(msgIntent);
						}
					} else if (notify.getType() == 1) {
						// For other accounts, type 1 opens the class screen only when the
						// operation is 1.
						if (notify.getOperation() == 1) {
							msgIntent.setClass(SystemMessageActivity.this,
									ClassAllApActivity.class);
							startActivity(msgIntent);
						}
					}
				}
			}
		});
		list_msg.setOnRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}

	@Override
	public void onLoadMore() {
		// The page number rises before the request and is lowered again if the request fails.
		page++;
		more = true;
		getMsg();
	}

	private void getMsg() {
		msgManager.getSysNotify(new MessageManager.SysNotifyCallback() {

			@Override
			public void onGetSysNotifySuccessed(List<SysNotify> notifies) {
				// Page 1 replaces the list. Ten or more results turn loadability on, while 9 leave
				// it as it was; nothing here turns it off.
				if (page == 1) {
					messages.clear();
					messages.addAll(notifies);
					if (notifies.size() >= 10) {
						list_msg.setIsLoadable(true);
					}
				} else {
					messages.addAll(notifies);
				}

				// An empty next page shows the no-more toast, and either way more is cleared so a
				// later refresh is not taken for a load-more.
				if (more && notifies.size() == 0) {
					ToastUtil.showToast(SystemMessageActivity.this,
							R.string.toast_has_no_more);
					more = false;
				}
				if (more) {
					more = false;
				}
				null_msg.setVisibility(messages.size() == 0 ? View.VISIBLE
						: View.GONE);
				sysMessageAdapter.messages = messages;
				sysMessageAdapter.notifyDataSetChanged();
				// Both spinners are released two seconds later, whichever gesture started the
				// request.
				handler.sendEmptyMessageDelayed(0, 2000);
				handler.sendEmptyMessageDelayed(1, 2000);
			}

			@Override
			public void onGetSysNotifyFailed() {
				// A failed load-more undoes the page increment, so the same page is asked for next
				// time.
				if (more) {
					page--;
					ToastUtil.showToast(SystemMessageActivity.this,
							R.string.toast_has_no_more);
					more = false;
					handler.sendEmptyMessageDelayed(1, 2000);
				}
				null_msg.setVisibility(messages.size() == 0 ? View.VISIBLE
						: View.GONE);
				handler.sendEmptyMessageDelayed(0, 2000);
			}
		}, page);
	}

	public void refresh() {
		// Resets to page 1 and drops the held notices; the success callback then refills the list
		// from the first page.
		page = 1;
		messages.clear();
		getMsg();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

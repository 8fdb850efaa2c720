/*
 * Shows the user's classes in a pull-to-refresh list with an empty-state view. The title's right
 * button depends on the account role. Students open a web page to join a class, with their token
 * appended to the join URL. Other users go to CreateClassActivity. The list reloads on creation,
 * on each pull and on every GroupEvent notification. The GroupEvent observer is registered in
 * onCreate and removed in onDestroy.
 */
package com.syrarel.umooc.classes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.mivatro.chatlib.event.GroupEvent;
import com.syrarel.cordova.WebActivity;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.classes.view.ClassesListView;
import com.syrarel.umooc.pulllistview.RTPullListView;
import com.syrarel.umooc.util.LogUtil;
import com.syrarel.umooc.util.WebURLConstans;
import com.syrarel.umooc.widget.EmptyView;
import com.syrarel.umooc.widget.TitleView;
import com.syrarel.umooctea.activity.CreateClassActivity;

import java.util.Observable;
import java.util.Observer;

public class ClassesActivity extends BaseActivity implements Observer {
	public static final String ACTION_CLASS = "ACTION_CLASS";
	public static final String ACTION_REMOVE_ATTENDANCE = "ACTION_REMOVE_ATTENDANCE";
	private TitleView title_view;
	private ClassesListView mClassesListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classes_layout);

		title_view = (TitleView) findViewById(R.id.title_view);
		title_view.setTitle(R.string.main_menu_class);
		title_view.setLeftButtonImage(R.drawable.title_back_selector);
		// The role decides the label: students see the join text, everyone else sees the create
		// text.
		title_view.setRightButtonText(mAccount.isStu() ? getResources()
				.getString(R.string.operation_join_class) : getResources()
				.getString(R.string.operation_create_class), com.mivatro.uilib.R.color.main_color, -1, -1);
		title_view.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightButtonClick(View v) {
				if (mAccount.isStu()) {
					Intent intent = new Intent(getBaseContext(), WebActivity.class);
					// The URL is the JOIN_CLASS base with the account token concatenated directly
					// after it.
					intent.putExtra("weburl", WebURLConstans.JOIN_CLASS + mAccount.getToken());
					startActivity(intent);
				} else {
					CreateClassActivity.navSelf(ClassesActivity.this);
				}
			}

			@Override
			public void onMiddleButtonClick(View v) {
			}

			@Override
			public void onLeftButtonClick(View v) {
				finish();
			}
		});
		mClassesListView = (ClassesListView) findViewById(R.id.classes_listview);
		mClassesListView.setOnRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});

		EmptyView emptyView = new EmptyView(this);
			  // The empty-state text follows the same role split as the title button.
			  if (mAccount.isStu()) {
					emptyView.setText(R.string.remind_no_joinclass);

				} else {
					emptyView.setText(R.string.remind_no_create_class);
				}

		emptyView.setImage(R.drawable.remind_img_cc_class);
		((ViewGroup) mClassesListView.getParent()).addView(emptyView);
		// setEmptyView only toggles visibility, so the empty view must first be added to the
		// list's parent, which the line above does.
		mClassesListView.setEmptyView(emptyView);

		// The shared GroupEvent instance keeps this activity as an observer until onDestroy
		// deletes it; dropping that removal would leave a finished activity receiving updates.
		GroupEvent.getInstance().addObserver(this);

		loadData();
	}

	private void loadData() {

		// All loading is delegated to the list view, so the create, pull and event paths share one
		// reload.
		mClassesListView.showAll();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result with request code 21 is only logged; it triggers no reload.
		if (resultCode == RESULT_OK && requestCode == 21) {
			LogUtil.err("quit");

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GroupEvent.getInstance().deleteObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void update(Observable o, Object arg) {
		// Any notification from GroupEvent reloads the whole list; the argument is ignored.
		if (o instanceof GroupEvent) {
			loadData();
		}

	}
}

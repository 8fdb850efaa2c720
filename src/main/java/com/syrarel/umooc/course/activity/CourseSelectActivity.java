/*
 * Lets the signed-in user pick courses on a form and stores the choice per account. When the
 * screen opens, the saved selection is loaded from SharedPreferences into CourseSelectFormView and
 * a view model requests the store courses. The confirm button writes the form's current selection
 * back before closing.
 */
package com.syrarel.umooc.course.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.course.viewmodel.CourseSelectViewModel;
import com.syrarel.umooc.course.views.CourseSelectFormView;
import com.syrarel.umooc.util.SharedPreferencesUtils;
import com.syrarel.umooc.widget.TitleView;

@ContentView(R.layout.activity_course_select)
public class CourseSelectActivity extends BaseActivity implements TitleView.OnTitleClickListener {

	/**
	 * Prefix of the preferences key; the user id is appended so that each account keeps its own
	 * selection.
	 */
	public static final String SELECTED_COURSE = "selectedCourse";
	private String selectedCourse;
	@ViewInject(com.mivatro.uilib.R.id.title)
	private TitleView title;
	@ViewInject(R.id.courseSelectFormView)
	private CourseSelectFormView formView;

	private CourseSelectViewModel viewModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// xUtils injection sets the @ContentView layout and fills the @ViewInject fields, so it
		// must run before initView touches title or formView.
		ViewUtils.inject(this);
		initView();
		viewModel = new CourseSelectViewModel();
		viewModel.requestStoreCourse(this);
	}

	private void initView() {
		title.setTitle(R.string.course_select_title);
		title.setLeftButtonImage(R.drawable.title_back_selector);

		title.setRightButtonText(R.string.comfirm, R.drawable.selector_course_select_confirm_text, -1, -1);
		title.setOnTitleClickListener(this);

		// Defaults to an empty string when nothing has been saved for this user yet.
		selectedCourse = SharedPreferencesUtils.getMsg(this, SELECTED_COURSE + mAccount.getUserID(), "");
		formView.setSelectedCourse(selectedCourse);
	}

	@Override
	public void onLeftButtonClick(View v) {
		// Back closes without saving, so any changes made in the form are dropped.
		finish();
	}

	@Override
	public void onRightButtonClick(View v) {
		selectedCourse = formView.getSelectedCourses();
		SharedPreferencesUtils.saveMsg(this, SELECTED_COURSE + mAccount.getUserID(), selectedCourse);
		finish();
	}

	@Override
	public void onMiddleButtonClick(View v) {
	}

	/**
	 * success and fail only hand the request outcome on to the form view; onReFresh issues the
	 * same request again on the existing view model.
	 */
	public void success() {
		formView.success();
	}

	public void fail() {
		formView.fail();
	}
	
	public void onReFresh(){
		viewModel.requestStoreCourse(this);
	}
}

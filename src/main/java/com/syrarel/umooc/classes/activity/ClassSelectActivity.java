/*
 * Lets the user pick classes from a list loaded by ClassSelectViewModel, and can also pick a
 * growth value. When the launching intent carries a "course" extra, the screen switches to single
 * choice and hides the confirm button. Otherwise it stays in multiple choice. The growth row is
 * shown only when the FROM_MORE_KEY extra is true. Tapping that row opens SelectGrowthActivity
 * with request code 1, and the value it returns replaces the default of 3. The loaded class list
 * comes back through success or fail, and both simply hand it on to the form view.
 */
package com.syrarel.umooc.classes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.activity.SelectGrowthActivity;
import com.syrarel.umooc.classes.view.ClassSelectFormView;
import com.syrarel.umooc.classes.view.ClassSelectViewModel;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.widget.TitleView;

import java.util.ArrayList;

@ContentView(R.layout.activity_class_select)
public class ClassSelectActivity extends BaseActivity implements
        TitleView.OnTitleClickListener {

    @ViewInject(R.id.classSelectFormView)
    private ClassSelectFormView formView;

    @ViewInject(com.mivatro.uilib.R.id.title)
    private TitleView title;

    @ViewInject(R.id.growth_choose)
    private RelativeLayout selectGrowthLayout;
    @ViewInject(R.id.growth_remind_textview)
    private TextView growthRemindTextView;
    
    private ClassSelectViewModel viewModel;

    public static final String FROM_MORE_KEY = "from_more_pop";

    private String selectedClass;

    /**
     * Choice modes passed to the form view; ClassSelectAdapter also compares against SINGLE to
     * choose radio or checkbox icons.
     */
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public boolean isFromCourse;
    public boolean isFromMorePop = false;
    public int choose_type = MULTIPLE;
    private int defaultGrowth = 3;
    @ViewInject(R.id.vote_growth)
    private TextView growthTextView;
	public StoreCourse storeCourse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initData, which writes to growthTextView; without it that
        // field would still be null.
        ViewUtils.inject(this);
        // initData must come first because initView reads isFromCourse, isFromMorePop and
        // choose_type, which initData sets.
        initData();
        initView();

    }

    private void initData() {
    	storeCourse = (StoreCourse) getIntent().getSerializableExtra("course");
        isFromMorePop = getIntent().getBooleanExtra(FROM_MORE_KEY, false);
        // A present course switches to single choice; without it the screen keeps the MULTIPLE
        // default.
        if (storeCourse != null) {
            isFromCourse = true;
            choose_type = SINGLE;
        }
        growthTextView.setText(String.valueOf(defaultGrowth));

    }

    private void initView() {
        viewModel = new ClassSelectViewModel();
        title.setTitle(R.string.class_select_title);
        title.setLeftButtonImage(R.drawable.title_back_selector);
        // The confirm button is added only in multiple-choice mode; a course-driven screen gets
        // only the back button.
        if (!isFromCourse)
            title.setRightButtonText(R.string.comfirm,
                    R.drawable.selector_course_select_confirm_text, -1, -1);
        selectGrowthLayout.setOnClickListener(this);
        if (!isFromMorePop) {
            selectGrowthLayout.setVisibility(View.GONE);
            growthRemindTextView.setVisibility(View.GONE);
        }
        title.setOnTitleClickListener(this);
        formView.setSelectedClass(selectedClass);
        // The choice mode is handed to the form before the request starts, so rows built from the
        // result already use the right icons.
        formView.setChoosetype(choose_type);
        // Starts the class request with this activity as the target; the outcome reaches the form
        // through success or fail.
        onReFresh();
    }

    @Override
    public void onLeftButtonClick(View v) {
        finish();
    }

    @Override
    public void onRightButtonClick(View v) {
    }

    @Override
    public void onMiddleButtonClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 1 matches the one used in onClick. If the result lacks a "growth"
            // extra, the value falls back to 3. The stored value is sent to the picker on the next
            // tap, so it reopens at the last choice.
            if (requestCode == 1) {
                defaultGrowth = data.getIntExtra("growth", 3);
                growthTextView.setText(String.valueOf(defaultGrowth));
            }
        }

    }

    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.growth_choose) {
            // Passes the current growth so the picker can start from it, for example 3 on first
            // open.
            startActivityForResult(
                    new Intent(this, SelectGrowthActivity.class).putExtra(
                            "growth", defaultGrowth), 1);
        }
    }

    public void success(ArrayList<Classes> classes) {
        formView.success(classes);
    }

    public void fail() {
        formView.fail();
    }

    public void onReFresh() {
        viewModel.requestClasses(this);
    }

}

/*
 * Shows one row of the class list: name, year header, student count and class code, plus a status
 * badge whose meaning depends on whether the signed-in account is a student. Students see a badge
 * for a class they are leaving or waiting to join. Teachers see the number of pending join
 * requests, and tapping that badge opens the request list for the class.
 */
package com.syrarel.umooc.classes.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.umooc.classes.activity.ClassesActivity;
import com.syrarel.umooc.classes.manager.ClassManager;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooctea.myclass.ClassApplyListActivity;

public class ClassListItemView extends LinearLayout implements
        View.OnClickListener {

    private Context mContext;

    private TextView mClassNameTextView;

    private TextView mClassStatusTextView;

    public Classes mClasses;

    public int classId;

    private Dialog dialog;

    private ClassesActivity activity;

    private ClassManager mClassManager;

    private TextView stu_num;

    private TextView class_code;

    private LinearLayout year_rela; // 年份布局

    private TextView year_tv;

    /**
     * Read once when the view is built, so the badge logic follows the account that was signed in
     * then.
     */
    private boolean isStu;

    public ClassListItemView(Context context) {
        super(context);

        mContext = context;

        initView();
    }

    public ClassListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        initView();
    }

    private void initView() {
        isStu = ManagerFactory.managerFactory().accountManager().getAccount()
                .isStu();

        ViewUtil.inflate(mContext, this, R.layout.classlist_item_layout);

        mClassNameTextView = (TextView) findViewById(R.id.class_name_textview);
        mClassStatusTextView = (TextView) findViewById(R.id.class_status_textview);

        year_rela = (LinearLayout) findViewById(R.id.year_rela);
        year_tv = (TextView) findViewById(R.id.year_tv);

        mClassStatusTextView.setVisibility(View.GONE);

        stu_num = (TextView) findViewById(R.id.stu_num);
        class_code = (TextView) findViewById(R.id.class_code);
    }

    /**
     * setBackground needs API 16, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setClasses(Classes classes) {
        mClasses = classes;
        classId = classes.getClassID();
        showYear(classes.isShowYear());

        mClassNameTextView.setText(mClasses.getClassName());
        year_tv.setText(classes.getYear());
        // Appending "" makes the count a String, so setText shows it as text; an int would be read
        // as a string resource id.
        stu_num.setText(classes.getStudents() + "");
        class_code.setText(classes.getCode());

        // The badge is hidden first so a reused row does not keep the badge of the class it showed
        // before.
        mClassStatusTextView.setVisibility(View.GONE);
        if (isStu) {
            // Status -2 gets the quitting badge and 0 the join-pending badge; any other status
            // shows none.
            if (mClasses.getStatus() == -2) {
                mClassStatusTextView.setVisibility(View.VISIBLE);
                mClassStatusTextView.setText(R.string.class_status_apply_quiting);
                mClassStatusTextView.setBackground(getResources()
                        .getDrawable(R.drawable.class_exiting_bg));
            } else if (mClasses.getStatus() == 0) {
                mClassStatusTextView.setVisibility(View.VISIBLE);
                mClassStatusTextView.setText(R.string.class_status_apply_joining);
                mClassStatusTextView.setBackground(getResources()
                        .getDrawable(R.drawable.class_join_wait_bg));
            } else {
                mClassStatusTextView.setVisibility(View.GONE);
            }
        } else {
            // For teachers the badge reads the count followed by the class_apply string, e.g. 3
            // pending requests gives "3" plus that label. The click listener stays set once added,
            // but for a count of 0 the badge stays hidden and cannot be tapped.
            if (mClasses.getApplycount() > 0) {
                mClassStatusTextView.setVisibility(View.VISIBLE);
                mClassStatusTextView.setText(mClasses.getApplycount()
                        + getResources().getString(R.string.class_apply));
                mClassStatusTextView.setBackground(getResources()
                        .getDrawable(R.drawable.class_join_wait_bg));
                mClassStatusTextView.setOnClickListener(this);
            }
        }
    }

    public void showYear(boolean showYear) {
        if (showYear) {
            year_rela.setVisibility(View.VISIBLE);
        } else {
            year_rela.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Opens the request list for the class bound last by setClasses.
        ClassApplyListActivity.navSelf(getContext(), mClasses);
    }

}

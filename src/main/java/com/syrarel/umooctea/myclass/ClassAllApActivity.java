/*
 * Shows pending applications for all the teacher's classes on one screen. load asks StudentManager
 * for every class's list, and show rebuilds a LinearLayout with a title for each class followed by
 * that class's rows. The activity observes GroupEvent, and each notification reloads the whole
 * screen.
 */
package com.syrarel.umooctea.myclass;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivatro.chatlib.event.GroupEvent;
import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.view.GenericHeaderView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** All pending applications to the teacher's classes, grouped by class; reloads after every decision. */
public class ClassAllApActivity extends BaseActivity implements Observer {
    private LinearLayout container;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_all_apply);
        GenericHeaderView header = (GenericHeaderView) findViewById(R.id.generic_header_view);
        header.setTitle(R.string.title_class_all_apply);
        header.showBackButton();
        container = (LinearLayout) findViewById(R.id.apply_container);
        emptyView = findViewById(R.id.apply_empty);
        // Registered here and removed in onDestroy, so a destroyed activity is no longer notified.
        GroupEvent.getInstance().addObserver(this);
        load();
    }

    private void load() {
        new StudentManager(this).getAllApplyList(mAccount.getUserID() + "", new StudentManager.AllApplyManagerCallBack() {
            @Override
            public void getAllApplySuccessed(List<AllApplyBean> list) {
                // Results that arrive after the activity has begun finishing are dropped.
                if (!isFinishing()) show(list);
            }

            // A failed load leaves the rows already shown.
            @Override
            public void getAllApplyFailed() {
            }
        });
    }

    private void show(List<AllApplyBean> applys) {
        // Clears the previous build so a reload does not duplicate rows.
        container.removeAllViews();
        int rows = 0;
        for (AllApplyBean apply : applys) {
            TextView title = (TextView) getLayoutInflater().inflate(R.layout.class_all_apply_title, container, false);
            title.setText(apply.getClassName());
            container.addView(title);
            // The adapter only builds rows here, each with a null convertView, so nothing is
            // recycled.
            ClassApplyListAdapter adapter = new ClassApplyListAdapter(this, apply, apply.getStudents());
            for (int i = 0; i < adapter.getCount(); i++) {
                container.addView(adapter.getView(i, null, container));
                rows++;
            }
        }
        // Counts student rows, not classes, so class titles alone still show the empty view.
        emptyView.setVisibility(rows == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void update(Observable observable, Object data) {
        load();
    }

    @Override
    protected void onDestroy() {
        GroupEvent.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}

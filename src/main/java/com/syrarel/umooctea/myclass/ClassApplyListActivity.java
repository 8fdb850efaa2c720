/*
 * Pending applications for one class, which navSelf passes in as a serializable Classes extra. The
 * header shows the class name. The list uses a ClassApplyListAdapter given an AllApplyBean with
 * the class's id and name, and load fetches the applicants and passes them to the adapter.
 * GroupEvent notifications trigger load again until onDestroy unregisters the activity.
 */
package com.syrarel.umooctea.myclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.mivatro.chatlib.event.GroupEvent;
import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.view.GenericHeaderView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/** The pending join/quit applications of one class, each approved or refused by the teacher; reloads after every decision. */
public class ClassApplyListActivity extends BaseActivity implements Observer {
    private Classes mClasses;
    private ClassApplyListAdapter adapter;

    public static void navSelf(Context context, Classes classes) {
        context.startActivity(new Intent(context, ClassApplyListActivity.class).putExtra("class", classes));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_apply_list);
        // The extra must be present, because its name and id are read straight away.
        mClasses = (Classes) getIntent().getSerializableExtra("class");
        GenericHeaderView header = (GenericHeaderView) findViewById(R.id.generic_header_view);
        header.setTitle(mClasses.getClassName());
        header.showBackButton();
        ListView listView = (ListView) findViewById(R.id.apply_listview);
        // Starts with a null student list; rows arrive with the first load.
        adapter = new ClassApplyListAdapter(this, new AllApplyBean(mClasses.getClassID(), mClasses.getClassName()), null);
        listView.setAdapter(adapter);
        listView.setEmptyView(findViewById(R.id.apply_empty));
        GroupEvent.getInstance().addObserver(this);
        load();
    }

    private void load() {
        new StudentManager(this).getStudentApplyList(mAccount.getUserID() + "", mClasses.getClassID() + "", new StudentManager.StudentManagerCallBack() {
            @Override
            public void getStudentApplySuccessed(List<StudentBean> list) {
                // Results are dropped once the activity is finishing; a failed load leaves the
                // list as it was.
                if (!isFinishing()) adapter.setNotify(list);
            }

            @Override
            public void getStudentApplyFailed() {
            }
        });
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

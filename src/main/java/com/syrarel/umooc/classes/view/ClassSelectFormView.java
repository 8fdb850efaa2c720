/*
 * Shows a pull-to-refresh list of classes and tracks which ones the user has picked, as class ids
 * held in strings. The adapter gets the same two list objects at setup, so every change here needs
 * only notifyDataSetChanged to redraw. Pulling to refresh asks the hosting ClassSelectActivity to
 * reload, and that activity then calls success or fail. When the activity was opened from a
 * course, a tap also records the class for the course and moves on to a web page.
 */
package com.syrarel.umooc.classes.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.syrarel.cordova.WebActivity;
import com.syrarel.cordova.listener.CourseListener;
import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.umooc.classes.activity.ClassSelectActivity;
import com.syrarel.umooc.classes.adapter.ClassSelectAdapter;
import com.syrarel.umooc.pulllistview.RTPullListView;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.util.WebURLConstans;

import java.util.ArrayList;

public class ClassSelectFormView extends LinearLayout implements
        RTPullListView.OnRefreshListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.listView)
    private RTPullListView listView;

    private ClassSelectAdapter adapter;

    /**
     * 已选中班级
     */
    private ArrayList<String> mCurrtClasses = new ArrayList<String>();

    /**
     * Also shared with the adapter, so success refills this object instead of assigning a new
     * list.
     */
    private ArrayList<Classes> mClasses = new ArrayList<Classes>();

    /**
     * Compared against ClassSelectActivity.SINGLE; any other value gives multiple choice.
     */
    private int choose_type;

    public ClassSelectFormView(Context context) {
        super(context);
        setup();
    }

    public ClassSelectFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * 班级数据刷新成功，需要将列表显示出来
     *
     * @param classes
     */
    public void success(ArrayList<Classes> classes) {
        mClasses.clear();
        mClasses.addAll(classes);
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
    }

    public void fail() {
        listView.onRefreshComplete();
    }

    /**
     * 获取选择的班级
     */
    public String getSelectedClasses() {
        return StringUtil.List2S(mCurrtClasses);
    }

    /**
     * 设置选中的班级
     *
     * @param selectedClasses
     */
    public void setSelectedClass(String selectedClasses) {
        // Ids are added to the current selection without clearing it, and an id already present is
        // added again; "12, ,7" adds "12" and "7" and skips the blank part.
        if (selectedClasses != null) {
            String[] split = selectedClasses.split(",");
            for (int i = 0; i < split.length; i++) {
                if (!split[i].trim().equals("")) {
                    mCurrtClasses.add(split[i].trim());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setSelectedClass(ArrayList<Integer> selectedClasses) {
        // Replaces the selection; each Integer becomes its string form so it matches the ids built
        // in onItemClick.
        mCurrtClasses.clear();
        for (Integer i : selectedClasses) {
            mCurrtClasses.add("" + i);
        }
        adapter.notifyDataSetChanged();
    }

    private void setup() {
        ViewUtil.inflate(getContext(), this, R.layout.course_select_form_view);
        ViewUtils.inject(this);

        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        adapter = new ClassSelectAdapter(getContext());

        listView.setAdapter(adapter);
        // The adapter keeps these list objects, which is why the other methods change them in
        // place.
        adapter.setData(mClasses, mCurrtClasses);
    }

    public void setChoosetype(int type) {
        this.choose_type = type;
        adapter.setChoosetype(type);
    }

    @Override
    public void onRefresh() {
        ((ClassSelectActivity) getContext()).onReFresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Row positions start one past the data, e.g. tapping row 1 reads mClasses index 0.
        final String classId = mClasses.get(position - 1).getClassID() + "";

        // In single mode a tap on the picked class clears it, and a tap on another class does
        // nothing while one is picked, so the user must clear the first before choosing again.
        if (choose_type == ClassSelectActivity.SINGLE) {// 单选
            if (mCurrtClasses.contains(classId)) {
                mCurrtClasses.remove(classId);
            } else {
                if (mCurrtClasses.size() == 0) {
                    mCurrtClasses.add(classId);
                }
            }
        } else {
            if (mCurrtClasses.contains(classId)) {
                mCurrtClasses.remove(classId);
            } else {
                mCurrtClasses.add(classId);
            }
        }

        adapter.notifyDataSetChanged();

        // The web jump runs after the selection toggle, whether the tap added or removed the
        // class.
        if (this.getContext() instanceof ClassSelectActivity) {
            boolean isFromCourse = ((ClassSelectActivity) this.getContext()).isFromCourse;
            if (isFromCourse) {
                goWeb(mClasses.get(position - 1));
            }
        }
    }

    /**
     * 点击后，弹到web 端上课
     */
    private void goWeb(Classes classes) {
        ClassSelectActivity activity = (ClassSelectActivity) this.getContext();
        String courseID = activity.storeCourse.getId();

        // The class year must parse as an integer, otherwise parseInt throws before the page
        // opens.
        CourseListener.setClassCourseLesson(courseID, classes.getClassID(), 0, Integer.parseInt(classes.getYear()));

        Intent i = new Intent(getContext(), WebActivity.class);
        i.putExtra("header", false);
        String url = WebURLConstans.BACKEND_SERVICE_HOST + "/static/view/pages/progress.html";
        i.putExtra("weburl", url);
        activity.startActivity(i);

        // Closes the picker once the web page has been started.
        activity.finish();
    }
}

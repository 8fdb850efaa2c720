/*
 * Shows the account's stored courses with a check mark on each ID held in mCurrCourses. That
 * selection starts from the class's course IDs, or from the "selectedCourseIDs" extra when no
 * class is passed. Tapping a row toggles its ID but never removes the last one. Saving needs a
 * network connection: without a class the selection is returned at once, otherwise it is first
 * sent through the class manager and returned only after success. Both cases use result code
 * ClassDetailsActivity.RESULT_UPDATE_COURSE with the "input" and "course" extras. The course list
 * is loaded through the course manager and later redrawn by a broadcast receiver registered after
 * that load.
 */
package com.syrarel.umooctea.myclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.courseparse.StoreCourse;
import com.syrarel.umooc.manager.CourseManager;
import com.syrarel.umooc.manager.ManagerFactory;
import com.ralberio.okhttp.utils.NetWorkUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassCourseListActivity extends BaseActivity implements View.OnClickListener
{

    private TextView confirm;
    private ListView courseList;
    private SwipeRefreshLayout refreshLayout;

    private MyCourseAdapter courseAdapter;
    /**
     * Replaced from the course manager after the first load and on each update broadcast; it is
     * null until then, which the adapter's getCount treats as an empty list.
     */
    private ArrayList<StoreCourse> mMyStoreCourses;
    private BroadcastReceiver mCoursesUpdateReceiver;
    private MyClassManager myClassManager;
    
    private Classes mClass;
    private List<String> courseId;
    
    /**
     * Trimmed IDs of the checked courses; the adapter reads this list directly to draw each check
     * mark, and its contents are what the save button sends.
     */
    private ArrayList<String> mCurrCourses;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_courselist);
        myClassManager = ManagerFactory.managerFactory().myClassManager();
        // findView must run before initData, which changes confirm's visibility and configures
        // refreshLayout.
        findView();
        initData();
    }

    protected void findView()
    {
        ImageButton backView = (ImageButton) findViewById(R.id.ib_leftview);
        TextView title = (TextView) findViewById(R.id.tv_midtext);
        confirm = (TextView) findViewById(R.id.tv_confirm);
        ImageButton rightView = (ImageButton) findViewById(R.id.ib_rightview);
        rightView.setVisibility(View.GONE);
        title.setText(R.string.main_menu_item_selectcourse);
        confirm.setVisibility(View.VISIBLE);
        confirm.setText(R.string.operation_save);
        confirm.setTextColor(getResources().getColor(com.mivatro.uilib.R.color.main_color));

        backView.setImageResource(R.drawable.public_title_backview);

        backView.setOnClickListener(this);
        confirm.setOnClickListener(this);

        courseList = (ListView) findViewById(R.id.class_courselistview);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // After a fixed 4000 ms delay the spinner stops; initStoreCourse does not fetch
                // courses, it only creates the adapter and the receiver if they are missing.
                new Handler().postDelayed(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        initStoreCourse();
                        refreshLayout.setRefreshing(false);
                    }
                }, 4000);
            }
        });

        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String courseId = mMyStoreCourses.get(position).getId();
                // A checked ID is removed unless it is the only one left, in which case a toast
                // asks to keep at least one; an unchecked ID is added.
                if (mCurrCourses.contains(courseId))
                {
                    if (mCurrCourses.size()>1)
                    {
                        mCurrCourses.remove(courseId);
                    }
                    else
                    {
                        ToastUtil.showToast(ClassCourseListActivity.this, R.string.hint_keep_least_one_course);
                    }
                }
                else
                {
                    mCurrCourses.add(courseId);
                }
                // The save button is hidden in initData when the starting selection is empty, and
                // the first check brings it back.
                if (mCurrCourses.size() != 0)
                {
                    if (confirm.getVisibility() == View.INVISIBLE)
                    {
                        confirm.setVisibility(View.VISIBLE);
                    }
                    
                }
                courseAdapter.notifyDataSetChanged();
            }
        });
    }

    protected void initData()
    {

        mClass = (Classes) getIntent().getSerializableExtra("myclass");
        String input = getIntent().getStringExtra("selectedCourseIDs");
        String[] courseID;
        // The starting selection is the class's own course IDs when a class is passed, else the
        // extra, else nothing; the class branch calls getCoursesID().split directly, so that value
        // must be non-null.
        if (mClass == null)
        {
            if (StringUtil.valid(input))
                courseID = input.split(",");
            else
                courseID = new String[0];
        }
        else
            courseID = mClass.getCoursesID().split(",");// 班级的课程ID
        
        mCurrCourses = new ArrayList<String>();
        // Blank pieces are dropped and the rest trimmed, e.g. "12, ,7 " gives ["12", "7"].
        for (int i = 0; i < courseID.length; i++)
        {
            if (!courseID[i].trim().equals(""))
            {
                mCurrCourses.add(courseID[i].trim());
            }
        }
        
        if (mCurrCourses.size() == 0)
        {
            confirm.setVisibility(View.INVISIBLE);
        }
        
        refreshLayout.setColorSchemeResources(com.mivatro.uilib.R.color.refresh1, com.mivatro.uilib.R.color.refresh2,
                com.mivatro.uilib.R.color.refresh3, com.mivatro.uilib.R.color.refresh4);
        refreshLayout.setVisibility(View.VISIBLE);
        
        // The list is filled only in the success callback, which reads the manager's stored copy
        // rather than the list passed in.
        ManagerFactory.managerFactory().courseManager().requestMyStoreCourses(new CourseManager.CourseManagerCallback()
        {
            @Override
            public void onCoursesRequestSucceed(ArrayList<StoreCourse> courses)
            {
                mMyStoreCourses = ManagerFactory.managerFactory().courseManager().getMyStoreCourses();
                initStoreCourse();
            }

            @Override
            public void onCoursesRequestFail(String errorMsg)
            {

            }
        });
    }

    private void initStoreCourse()
    {
        // Each of the adapter and the receiver is created once, so later calls from the refresh
        // handler leave both as they are.
        if (courseAdapter == null)
        {
            courseAdapter = new MyCourseAdapter(this);
            courseList.setAdapter(courseAdapter);
        }

        if (mCoursesUpdateReceiver != null)
        {
            return;
        }

        // 注册广播接收器，当我的发布课程更新时接收
        mCoursesUpdateReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                mMyStoreCourses = ManagerFactory.managerFactory().courseManager().getMyStoreCourses();
                courseAdapter.notifyDataSetChanged();
            }
        };

        IntentFilter myStoreCoursesUpdateReceiverFilter = new IntentFilter();
        myStoreCoursesUpdateReceiverFilter.addAction("com.syrarel.umooc.action.mystorecourseupdate");

        try
        {
            // A failure to register is caught and only printed to standard output.
            registerReceiver(mCoursesUpdateReceiver, myStoreCoursesUpdateReceiverFilter);
        }
        catch (Exception e)
        {
            System.out.println("已注册接收器");
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The receiver exists only once initStoreCourse has run, so the null check covers an
        // activity closed before the courses loaded.
        if (mCoursesUpdateReceiver != null)
        {
            unregisterReceiver(mCoursesUpdateReceiver);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Redraws the rows when the screen returns; the adapter ignores the passed list and reads
        // mMyStoreCourses itself.
        if (courseAdapter != null)
        {
            courseAdapter.setNotify(mMyStoreCourses);
        }

    }

    /**
     * Caches a row's two views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder
    {
        TextView courseName;
        ImageView checkView;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
        case R.id.ib_leftview:
            finish();
            break;
        case R.id.tv_confirm:
            updateCheckedCourse();
            break;
        default:
            break;
        }
    }
    
    private void updateCheckedCourse()
    {
        // Without a network connection nothing is saved and the selection stays on screen.
        if (!NetWorkUtil.isNetWorkConnected(this))
        {
            ToastUtil.showToast(this, getResources().getString(R.string.package_download_none_network_message));
            return;
        }
        
        showProgressDialog(ResourceUtils.getString(R.string.updating));
        // The joined ID string is split back on commas to build the "input" extra through
        // StringUtil.getCourse, and it is sent unchanged as the "course" extra.
        final String selectCourseIDs = StringUtil.List2S(mCurrCourses);
        // With no class there is nothing to update remotely, so the progress dialog closes at once
        // and the selection goes straight back to the caller.
        if (mClass == null)// 创建班级
        {
            hideProgressDialog();
            Intent rIntent = new Intent();

            String course = StringUtil.getCourse(selectCourseIDs.split(","));
            rIntent.putExtra("input", course);
            rIntent.putExtra("course", selectCourseIDs);

            setResult(ClassDetailsActivity.RESULT_UPDATE_COURSE, rIntent);
            finish();
        }
        else 
        {
            // The result is set and the activity finished only on success; on failure the dialog
            // closes, the error message is toasted and the selection stays editable.
            myClassManager.updateCheckedCourse(mAccount.getUserID() + "", mClass.getClassID() + "", selectCourseIDs, new MyClassManager.MyClassCoursesCallBack()
            {
                
                @Override
                public void onUpdateCheckedCourseSuccessed()
                {
                    hideProgressDialog();
                    Intent rIntent = new Intent();

                    String course = StringUtil.getCourse(selectCourseIDs.split(","));
                    rIntent.putExtra("input", course);
                    rIntent.putExtra("course", selectCourseIDs);

                    setResult(ClassDetailsActivity.RESULT_UPDATE_COURSE, rIntent);
                    ToastUtil.showToast(ClassCourseListActivity.this, R.string.toast_course_update_success);
                    finish();
                }
                
                @Override
                public void onUpdateCheckedCourseFailed(String errMsg)
                {
                    hideProgressDialog();
                    ToastUtil.showToast(ClassCourseListActivity.this, errMsg);
                }
            });
        }

    }

    public class MyCourseAdapter extends BaseAdapter
    {

        private LayoutInflater mInflater;
        private Context mContext;

        public MyCourseAdapter(Context context)
        {
            this.mInflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        /**
         * The argument is unused; the adapter always reads the activity's mMyStoreCourses and
         * mCurrCourses.
         */
        public void setNotify(ArrayList<StoreCourse> myCourses)
        {
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return mMyStoreCourses == null ? 0 : mMyStoreCourses.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mMyStoreCourses.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.class_courselist_item, null);
                holder = new ViewHolder();
                holder.courseName = (TextView) convertView.findViewById(R.id.class_course_name);
                holder.checkView = (ImageView) convertView.findViewById(R.id.check_view);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.courseName.setText(mMyStoreCourses.get(position).getTitle());
            // Rows are recycled, so both check states must be set on every call; the course ID is
            // trimmed to match the trimmed entries of mCurrCourses.
            if (mCurrCourses.contains(mMyStoreCourses.get(position).getId().trim()))
            {
                holder.checkView.setImageResource(R.drawable.btn_option);
            }
            else
            {
                holder.checkView.setImageResource(R.drawable.btn_option_uncho);
            }
            return convertView;
        }

    }
}

/*
 * Pull-to-refresh list of the user's classes that loads its data through ClassLoaderCom and opens
 * a class's members on tap. Each load replaces mClassess, tells the adapter to redraw and ends the
 * refresh indicator two seconds later through the handler. Students whose join request is still
 * pending get a dialog instead, from which they can revoke the request through a ClassManager
 * owned by this view; success shows a toast and sends an ACTION_CLASS broadcast. The view must
 * live inside a BaseActivity, since initView casts its context to one.
 */
package com.syrarel.umooc.classes.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.umooc.LEIApplication;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.activity.ClassMemberActivity;
import com.syrarel.umooc.classes.adapter.ClassesListViewAdapter;
import com.syrarel.umooc.classes.manager.ClassManager;
import com.syrarel.umooc.loader.ClassLoaderCom;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.pulllistview.RTPullListView;
import com.syrarel.umooc.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class ClassesListView extends RTPullListView implements
        AdapterView.OnItemClickListener {

    public static final int ACTIVITY_TYPE = 1;

    public static final int CLASS_TYPE = 0;

    public static final int REQUEST_CODE_GROUP_DETAIL = 21;

    public Context mContext;

    /**
     * Replaced as a whole on each successful load and null until the first one.
     */
    public ArrayList<Classes> mClassess;

    private ClassesListViewAdapter mAdapter;

    private BaseActivity activity;

    protected boolean isStu;

    private Dialog dialog;

    /**
     * Created on the first revoke, separate from the shared instance returned by
     * ClassManager.classManager.
     */
    private ClassManager mClassManager;

    protected HashSet<Integer> mAttendancingClassIDs;

    /**
     * Set by the show methods before each reload.
     */
    protected int mCurrentTab = 0; // 1:进行中的班级 2:受限制的班级 0:所有的班级

    /**
     * Ends the pull-to-refresh state; every load posts message 0 here with a two-second delay, on
     * success or failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onRefreshComplete();
        }
    };

    public ClassesListView(Context context) {
        super(context);

        mContext = context;
        initView();
    }

    public ClassesListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        initView();
    }

    @Override
    public void setOnItemClickListener(
            android.widget.AdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final ClassListItemView itemView = (ClassListItemView) view;

        // Students with status 0, a join request still waiting for the teacher, get a dialog
        // instead of the member screen; every other class opens ClassMemberActivity.
        if (isStu) {
            if (itemView.mClasses != null
                    && itemView.mClasses.getStatus() == 0) {
                dialog = CommonUtils.getDialog(activity);
                ((TextView) dialog.findViewById(R.id.forward_name)).setText(R.string.hint_apply_join_class_wait_teacher_approval);
                final TextView confirm = (TextView) dialog
                        .findViewById(R.id.forward_confirm);
                final TextView cancel = (TextView) dialog
                        .findViewById(R.id.forward_cancel);
                // The dialog's cancel button is relabelled to revoke the request and leads to a
                // second confirmation, while confirm just closes it.
                cancel.setText(R.string.operation_revocation_apply);
                confirm.setText(R.string.close);
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The first dialog is dismissed before showDialog replaces the dialog
                        // field with the confirmation.
                        showDialog(itemView);
                    }
                });
                confirm.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } else {
                activity.startActivity(ClassMemberActivity.intent(activity,
                        itemView.mClasses));
            }
        } else {
            if (itemView.mClasses != null) {
                activity.startActivity(ClassMemberActivity.intent(activity,
                        itemView.mClasses));
            }
        }
    }

    public void showDialog(final ClassListItemView itemView) {
        // Built on the application's last activity rather than on this view's own activity.
        dialog = CommonUtils.getDialog(LEIApplication.getInstance()
                .getLastActivity());
        ((TextView) dialog.findViewById(R.id.forward_name)).setText(R.string.hint_confirm_revocation_join_class_apply);
        TextView confirm = (TextView) dialog.findViewById(R.id.forward_confirm);
        confirm.setText(R.string.operation_revocation);
        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mClassManager == null) {
                    mClassManager = new ClassManager(mContext);
                }
                // Sends the revoke for this row's class and the activity's account; the dialog is
                // closed right after the request starts, without waiting for the reply.
                mClassManager.cancelJoinClass(itemView.mClasses.getClassID(),
                        activity.mAccount.getUserID(),
                        new ClassManager.ManagerCallback() {

                            @Override
                            public void onGetClassList(
                                    ArrayList<Classes> classes) {
                            }

                            @Override
                            public void onSuccess(int... statuses) {
                                ToastUtil.showToast(activity,
                                        R.string.hint_revocation_success);
                                // This view does not reload itself after a revoke; it only sends
                                // the ACTION_CLASS broadcast.
                                activity.sendBroadcast(new Intent("ACTION_CLASS"));
                            }

                            @Override
                            public void onFail() {
                                ToastUtil.showToast(activity,
                                        R.string.hint_revocation_fail);
                            }
                        });
                dialog.dismiss();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initView() {
        // setOverScrollMode needs API 9, hence the target annotation.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The context must be a BaseActivity; notifyChanged also casts it to Activity.
        activity = (BaseActivity) getContext();
        isStu = ManagerFactory.managerFactory().accountManager().getAccount()
                .isStu();
        mAdapter = new ClassesListViewAdapter(this);
        // The list handles its own row clicks.
        setOnItemClickListener(this);
        setAdapter(mAdapter);
    }

    public void setType(int type) {
        mAdapter.setType(type);
    }

    public void setCurrentClass(int classId) {
        this.mAdapter.setCurrentClass(classId);
    }

    /**
     * 0, 1 and 2 pick the all, in-progress and restricted tabs; any other value changes nothing
     * and loads nothing.
     */
    public void show(int type) {
        switch (type) {
            case 0:
                showAll();
                break;

            case 1:
                showLearning();
                break;

            case 2:
                showLimit();
                break;

            default:
                break;
        }
    }

    /**
     * Each tab method stores the tab and then reloads; the load call itself is given no tab
     * argument.
     */
    public void showAll() {
        this.mCurrentTab = 0;

        notifyChanged();
    }

    public void showLearning() {
        this.mCurrentTab = 1;

        notifyChanged();
    }

    public void showLimit() {
        this.mCurrentTab = 2;

        notifyChanged();
    }

    /**
     * Redraws from the current data without loading.
     */
    public void refreshMessage() {
        mAdapter.notifyDataSetChanged();
    }

    public void notifyChanged() {
        // A new ClassLoaderCom with its own callback is created for every reload.
        new ClassLoaderCom((Activity) mContext, new ClassLoaderCom.ClassListCallBack() {

            @Override
            public void onGetClassListSuccess(ArrayList<Classes> clas) {
                mClassess = clas;
                mAdapter.notifyDataSetChanged();
                // The two-second delay keeps the refresh indicator visible briefly after the data
                // arrives.
                handler.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onGetClassListFail() {
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        });
    }

}

/*
 * Shows one class's details and members, with teachers and students in separate grids, and lets a
 * student leave the class or withdraw a pending request. onCreate reads the class, its id and a
 * chat flag from the intent, wires two grid views, then calls loadData. loadData starts two
 * independent requests. The class request sets the name, code and membership status, and with them
 * the action button's label and visibility. The member request fills mTeasList and mStusList for
 * the adapters. ExitOrCancel acts on that status. When opened from a chat, the class fields,
 * separators and action button stay hidden.
 */
package com.syrarel.umooc.message.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.mivatro.chatlib.event.GroupEvent;
import com.syrarel.dongcai.R;
import com.syrarel.table.Classes;
import com.syrarel.table.UserInfo;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.classes.loader.ClassLoader;
import com.syrarel.umooc.classes.manager.ClassManager;
import com.syrarel.umooc.message.utils.UserUtils;
import com.syrarel.umooc.user.loader.UserLoader;
import com.syrarel.umooc.util.ViewUtil;
import com.syrarel.umooc.view.GenericHeaderView;
import com.syrarel.umooc.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class ClassDetailsActivity extends BaseActivity {
    /**
     * Extra holding a serialized Classes; when present, its id replaces the "classId" extra.
     */
    public static final String GROUP_KEY = "group";
    private GridView mStuGridView;
    private GridView mTeaGridView;
    private TextView mStuCount;
    private TextView mTeaCount;
    private TextView mClassName;
    private TextView mClassCode;
    private TextView mTeaName;
    private Button mExitClassButton;
    private ClassManager mClassManager;
    private Classes mClasses;
    private GenericHeaderView mHeaderView;
    private List<UserInfo> mTeasList;
    private List<UserInfo> mStusList;
    /**
     * Taken from the account in onCreate; only students see the action button, and ExitOrCancel
     * does nothing for anyone else.
     */
    public boolean isStu;
    private BaseAdapter mStuListAdapter;
    private BaseAdapter mTeaListAdapter;
    /**
     * From the "classId" extra, defaulting to -1, or from the passed class. It is sent with both
     * requests and used to leave the chat group.
     */
    private int mClassId;
    /**
     * Chooses both the button label and the ExitOrCancel action: 1 gives the quit label, 0 and -2
     * the withdraw label, -1 the re-apply label. It stays 0 until the class request answers.
     */
    private int status;
    private LinearLayout class_name_linear;
    private LinearLayout class_code_linear;
    private LinearLayout line1;
    private LinearLayout line2;
    private LinearLayout line3;
    /**
     * Keeps the action button hidden even after the class request would otherwise show it.
     */
    private boolean isFromChat;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail_layout);

        Intent intent = getIntent();
        // May be null; then only the "classId" extra identifies the class.
        mClasses = (Classes) intent.getSerializableExtra(GROUP_KEY);
        mClassId = intent.getIntExtra("classId", -1);
        isFromChat = intent.getBooleanExtra("isFromChat", false);

        if (mClassManager == null) {
            mClassManager = new ClassManager(this);
        }
        class_name_linear = (LinearLayout) findViewById(R.id.class_name_linear);
        class_code_linear = (LinearLayout) findViewById(R.id.class_code_linear);
        // line1 and line3 are looked up with the uilib resource class, not the app's own R.
        line1 = (LinearLayout) findViewById(com.mivatro.uilib.R.id.line1);
        line2 = (LinearLayout) findViewById(R.id.line2);
        line3 = (LinearLayout) findViewById(com.mivatro.uilib.R.id.line3);
        mTeaCount = (TextView) findViewById(R.id.tea_textview);
        mStuCount = (TextView) findViewById(R.id.stu_textview);
        mClassName = (TextView) findViewById(R.id.class_name_textview);
        mClassCode = (TextView) findViewById(R.id.class_code_textview);
        mTeaName = (TextView) findViewById(R.id.class_teaname_textview);

        mTeaGridView = (GridView) findViewById(R.id.tea_gridview);
        mStuGridView = (GridView) findViewById(R.id.stu_gridview);
        mTeaListAdapter = new TeaListAdapter();
        mTeaGridView.setAdapter(mTeaListAdapter);
        mTeaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list exists here because the adapter reports 0 items until addUsers fills
                // it. Tapping one's own entry does nothing; for anyone else, the UserInfo handles
                // the click itself.
                UserInfo info = mTeasList.get(position);
                if (mAccount.getUserID() != info.getUserID())
                    info.onClick(ClassDetailsActivity.this);
            }

        });

        mStuListAdapter = new StuListAdapter();
        mStuGridView.setAdapter(mStuListAdapter);
        mStuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                UserInfo info = mStusList.get(position);
                if (mAccount.getUserID() != info.getUserID())
                    info.onClick(ClassDetailsActivity.this);
            }
        });

        mExitClassButton = (Button) findViewById(R.id.exit_button);

        mHeaderView = (GenericHeaderView) findViewById(R.id.generic_header_view);
        if (isFromChat) {
            mExitClassButton.setVisibility(View.GONE);
            class_name_linear.setVisibility(View.GONE);
            class_code_linear.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
        }

        mHeaderView.showBackButton();
        mHeaderView.setTitle(R.string.class_detail);


        isStu = mAccount.isStu();
        if (mClasses != null) {
            mClassId = mClasses.getClassID();
            // Teachers never get the button; for students, visibility is settled when the class
            // request returns.
            if (!isStu) {
                mExitClassButton.setVisibility(View.GONE);
            }
        }

        loadData();
    }


    /**
     * The two requests are independent, so the grids may fill before or after the class fields. A
     * DbException from the user loader skips only the member list.
     */
    private void loadData() {
        ClassLoader classLoader = new ClassLoader(this);
        classLoader.setCallback(new ClassLoader.Callback() {

            @Override
            public void onRequestSuccess(ArrayList<Classes> models) {
                // Only the first class is used, and its id is forced to mClassId so later exit and
                // cancel calls use the id this screen was opened with.
                if (models.size() > 0) {
                    mClasses = models.get(0);
                    mClasses.setClassID(mClassId);
                    mClassName.setText(mClasses.getName());
                    mClassCode.setText(mClasses.getCode());
                    status = mClasses.getStatus();
                    // Example: status -2 shows the withdraw label, and a later press cancels the
                    // request. A status outside these four keeps whatever label the button already
                    // had.
                    if (status == 1) {
                        mExitClassButton.setText(R.string.operation_quit_class);
                    } else if (status == -2) {
                        mExitClassButton.setText(R.string.operation_revocation_apply);
                    } else if (status == -1) {
                        mExitClassButton.setText(R.string.operation_re_apply);
                    } else if (status == 0) {
                        mExitClassButton.setText(R.string.operation_revocation_apply);
                    }
                    if (isStu && !isFromChat) {
                        mExitClassButton.setVisibility(View.VISIBLE);
                    } else
                        mExitClassButton.setVisibility(View.GONE);
                } else {
                    // No class was returned, so there is nothing to leave and the button is
                    // hidden.
                    mExitClassButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestSuccess(int... statuses) {
            }

            @Override
            public void onRequestFail() {
                mExitClassButton.setVisibility(View.GONE);
            }
        });
        classLoader.requestClass(mAccount.getUserID(), mClassId);
        try {
            UserLoader userLoader = new UserLoader(this);
            userLoader.setClassId(mClassId);
            userLoader.setCallback(new UserLoader.UserCallback() {

                @Override
                public void onRequestUsersSuccessed(List<UserInfo> users) {
                    // Lists are rebuilt first; both adapters are then told to redraw from them.
                    addUsers(users);
                    mTeaListAdapter.notifyDataSetChanged();
                    mStuListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onRequestUsersFailed() {
                }

                @Override
                public void onRequestUserSuccessed(UserInfo user) {
                }

                @Override
                public void onRequestUserFailed() {
                }
            });
            userLoader.requestUsers();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces rather than appends, because both lists are cleared on each call. ROLE_STU goes to
     * students, and ROLE_TEA and ROLE_CTF both go to teachers. Any other role is dropped, so the
     * two counts can add up to less than users.size(). A null list changes nothing.
     */
    private void addUsers(List<UserInfo> users) {
        if (users == null) return;
        if (mStusList == null) {
            mStusList = new ArrayList<UserInfo>();
        }
        if (mTeasList == null) {
            mTeasList = new ArrayList<UserInfo>();
        }
        mTeasList.clear();
        mStusList.clear();
        for (UserInfo userInfo : users) {
            if (userInfo.getRole() == UserInfo.ROLE_STU)
                mStusList.add(userInfo);
            else if (userInfo.getRole() == UserInfo.ROLE_TEA)
                mTeasList.add(userInfo);
            else if (userInfo.getRole() == UserInfo.ROLE_CTF)
                mTeasList.add(userInfo);
        }
        // The counts fill the format strings, e.g. 2 teachers and 30 students put 2 and 30 into
        // the two texts.
        mTeaCount.setText(String.format(
                getString(R.string.text_teacher_size_format), mTeasList.size()));
        mStuCount.setText(String.format(
                getString(R.string.text_student_size_format), mStusList.size()));
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads mStusList live; getCount returns 0 while the list is null, so getView is not asked for
     * rows before addUsers runs.
     */
    class StuListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mStusList == null ? 0 : mStusList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the UserInfo; the click listeners index the lists directly
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserView view;
            // Cells are recycled, so setUser must overwrite every field it shows.
            if (convertView == null)
                view = new UserView(getBaseContext());
            else
                view = (UserView) convertView;
            view.setUser(mStusList.get(position));
            return view;
        }

    }


    /**
     * Same as StuListAdapter, but over mTeasList.
     */
    class TeaListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTeasList == null ? 0 : mTeasList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserView view;
            if (convertView == null)
                view = new UserView(getBaseContext());
            else
                view = (UserView) convertView;
            view.setUser(mTeasList.get(position));
            return view;
        }

    }


    /**
     * One grid cell with an avatar and a name.
     */
    class UserView extends RelativeLayout {

        private ImageView mHeaderImageView;
        private TextView mName;


        public UserView(Context context) {
            super(context);
            // Inflation must come before createView, which looks up the children it creates.
            ViewUtil.inflate(getBaseContext(), this, R.layout.class_detail_user_item_view_layout);
            createView();
        }


        private void createView() {
            mHeaderImageView = (ImageView) findViewById(R.id.imageView1);
            mName = (TextView) findViewById(R.id.textView1);
        }


        public void setUser(UserInfo user) {
            mName.setText(user.getName());
            UserUtils.setUserAvatar(ClassDetailsActivity.this, user.getRole(), user.getSex(),
                    mHeaderImageView, user.getAvatar());
        }
    }

    /**
     * Runs only for a student with a loaded class. Status -2 withdraws the pending request at
     * once, status 1 asks for confirmation first, and any other status does nothing.
     */
    public void ExitOrCancel(View v) {
        if (isStu && mClasses != null) {
            if (status == -2) {
                mClassManager.cancelExitClass(mClasses.getClassID(),
                        mAccount.getUserID(), new ClassManager.ManagerCallback() {

                            @Override
                            public void onSuccess(int... statuses) {
                                // Back to member status, so the next press opens the quit dialog.
                                mClasses.setStatus(1);
                                status = 1;
                                mExitClassButton.setText(R.string.operation_quit_class);
                                showMsg(R.string.hint_revocation_success,
                                        Toast.LENGTH_LONG);
                                sendBroadcast(new Intent("ACTION_CLASS"));
                            }

                            @Override
                            public void onGetClassList(ArrayList<Classes> classList) {

                            }

                            @Override
                            public void onFail() {
                                showMsg(R.string.hint_revocation_fail,
                                        Toast.LENGTH_LONG);
                            }
                        });
            } else {
                if (status == 1) {
                    final MyDialog dialog = getDialog();
                    // The dialog's content area is hidden, and its name field is reused as the
                    // message.
                    dialog.findViewById(R.id.content).setVisibility(View.GONE);

                    ((TextView) dialog.findViewById(R.id.forward_name))
                            .setText(R.string.hint_quit_class_info);
                    TextView cancelTextView = (TextView) dialog
                            .findViewById(R.id.forward_cancel);
                    cancelTextView.setText(com.mivatro.uilib.R.string.cancel);

                    cancelTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });

                    TextView okTextView = (TextView) dialog
                            .findViewById(R.id.forward_confirm);
                    okTextView.setText(R.string.comfirm);

                    okTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The dialog stays open while the request runs and is closed only in a
                            // callback.
                            mClassManager.exitClass(mClasses.getClassID(),
                                    mAccount.getUserID(), new ClassManager.ManagerCallback() {
                                        @Override
                                        public void onGetClassList(ArrayList<Classes> classList) {

                                        }

                                        @Override
                                        public void onSuccess(int... statuses) {
                                            if (!ClassDetailsActivity.this.isFinishing())
                                                dialog.cancel();
                                            sendBroadcast(new Intent("ACTION_CLASS"));

                                            // A returned status means the request awaits approval; none means the user left the class
                                            if (statuses != null && statuses.length > 0) {
                                                GroupEvent.getInstance().notifyAllObservers();
                                                // Only the first status counts. For -2 the label
                                                // switches to withdraw, so the next press withdraws;
                                                // other values update status but keep the current
                                                // label.
                                                int statu = statuses[0];
                                                mClasses.setStatus(statu);
                                                status = statu;
                                                if (statu == -2) {
                                                    showMsg(R.string.toast_apply_submited_wait_approve, Toast.LENGTH_SHORT);
                                                    mExitClassButton.setText(R.string.operation_revocation_apply);
                                                }
                                            } else {
                                                // Leaving: broadcast the change, leave the chat
                                                // group under the id as text (12 becomes "12"),
                                                // report success, then return RESULT_OK and close.
                                                sendBroadcast(new Intent("class_changed_action"));
                                                GroupEvent.getInstance().exitGroup(mClassId + "", null);
                                                showMsg(R.string.hint_quit_class_success, Toast.LENGTH_SHORT);
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onFail() {
                                            if (!ClassDetailsActivity.this
                                                    .isFinishing()) {
                                                dialog.cancel();
                                            }
                                            showMsg(R.string.hint_quit_class_fail,
                                                    Toast.LENGTH_SHORT);
                                        }
                                    });
                        }
                    });

                    // Shown only after both buttons are wired.
                    dialog.show();
                }
            }
        }
    }

}

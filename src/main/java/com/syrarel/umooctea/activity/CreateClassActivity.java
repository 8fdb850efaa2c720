/*
 * Collects a class name, join and exit flags and, for certified accounts, a course selection into
 * a single CreateClassVO bound to the layout, then submits it through ClassManagerApi. onCreate
 * must call initViews before initVariables because the binding is created in initViews. Courses
 * are picked in ClassCourseListActivity and come back through onActivityResult. On success the
 * returned object is shown in a confirm dialog that closes the screen, after observers and a
 * broadcast are notified. cancelLoad stops the request and the spinner, both before each new
 * submit and on destroy.
 */
package com.syrarel.umooctea.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.mivatro.chatlib.event.GroupEvent;
import com.mivatro.chatlib.utils.NetworkUtil;
import com.syrarel.common.view.UToast;
import com.syrarel.core.interfaces.IActivityInit;
import com.syrarel.core.utils.ResourceUtils;
import com.syrarel.dongcai.R;
import com.syrarel.dongcai.databinding.ActivityCreateclassBinding;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.api.my.ClassManagerApi;
import com.syrarel.umooc.event.my.ClassManagerEvent;
import com.syrarel.umooc.message.utils.CommonUtils;
import com.syrarel.umooc.util.DialogUtil;
import com.syrarel.umooc.util.StringUtil;
import com.syrarel.umooc.view.LoadDialog;
import com.syrarel.umooc.vo.CreateClassVO;
import com.syrarel.umooc.widget.TitleView;
import com.syrarel.umooctea.myclass.ClassCourseListActivity;
import com.syrarel.umooctea.myclass.ClassDetailsActivity;

public class CreateClassActivity extends BaseActivity implements IActivityInit {
    private LoadDialog loadDialog;
    private ClassManagerApi classManagerApi;
    private ActivityCreateclassBinding binding;
    private Dialog dialog;

    /**
     * One VO lives for the whole screen; the text watcher, the checkboxes at submit time and the
     * course result all write into it.
     */
    private CreateClassVO createClassVO = new CreateClassVO("", false, true);

    /**
     * A null context is ignored instead of starting anything.
     */
    public static void navSelf(Context context) {
        if (context != null)
            context.startActivity(new Intent(context, CreateClassActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
        initVariables(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending request so its handler does no work for a closed screen, and a dialog
        // still showing at destroy would leak its window.
        cancelLoad();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not request code 10; any result with
        // RESULT_UPDATE_COURSE and data updates the course IDs and names.
        if (resultCode == ClassDetailsActivity.RESULT_UPDATE_COURSE && data != null) {
            String course = data.getStringExtra("input");
            String selectCourseIDs = data.getStringExtra("course");
            createClassVO.setChooseCourseIDs(selectCourseIDs);
            createClassVO.setChooseCoursesName(course);
            // Setting the VO again makes the binding re-read it, so the chosen course names
            // appear.
            binding.setCreateClassVO(createClassVO);
        }
    }

    @Override
    public void initVariables(Bundle savedInstanceState) {
        binding.setCreateClassVO(createClassVO);
        binding.titleView.setTitle(R.string.operation_create_class);
        binding.titleView.setLeftButtonImage(R.drawable.title_back_selector);
        binding.titleView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
            @Override
            public void onLeftButtonClick(View v) {
                CreateClassActivity.this.finish();
            }

            @Override
            public void onRightButtonClick(View v) {

            }

            @Override
            public void onMiddleButtonClick(View v) {

            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_createclass);
        // Certification drives both the layout flag here and the course requirement at submit.
        binding.setIsVip(mAccount.isCertified());

        binding.courseChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current IDs are sent along so the list can show them as already chosen.
                startActivityForResult(new Intent(CreateClassActivity.this, ClassCourseListActivity.class)
                        .putExtra("selectedCourseIDs",
                                createClassVO.getChooseCourseIDs()), 10);
            }
        });

        binding.createClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isConnected(CreateClassActivity.this)) {
                    UToast.makeText(CreateClassActivity.this, R.string.networkerror, 0).show();
                    return;
                }
                // Trimmed check, so a name of only spaces such as "   " becomes "" and is
                // rejected, though the VO keeps the untrimmed text.
                if (binding.className.getText().toString().trim().equals("")) {
                    UToast.makeText(CreateClassActivity.this, R.string.hint_input_class_name, 0).show();
                    return;
                }
                // Only certified accounts must pick courses; StringUtil.valid decides whether the
                // ID string counts as chosen.
                if (mAccount.isCertified()) {
                    if (!StringUtil.valid(createClassVO.getChooseCourseIDs())) {
                        UToast.makeText(CreateClassActivity.this, R.string.toast_please_choose_class_course, 0).show();
                        return;
                    }
                }

                // The checkbox states are read only at submit time, not as they change.
                createClassVO.setJoinClassFlag(binding.joinClassFlag.isChecked());
                createClassVO.setExitClassFlag(binding.exitClassFlag.isChecked());

                loadData();
            }
        });

        binding.className.requestFocus();
        binding.className.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                createClassVO.setClassName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void loadData() {
        // Cancels any earlier request first, so two submits never run at once; the dialog and API
        // object are created lazily and reused.
        cancelLoad();
        if (loadDialog == null)
            loadDialog = DialogUtil.getLoadDialog(this);
        loadDialog.startLoading(ResourceUtils.getString(R.string.class_creating));

        if (classManagerApi == null)
            classManagerApi = new ClassManagerApi();
        // A Handler built with no looper runs handleMessage on the thread that created it, here
        // the UI thread, so the UI can be touched directly.
        classManagerApi.createClass(mAccount.getUserID(), createClassVO, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Skips all UI work if the activity is already finishing.
                if (!isFinishing()) {
                    loadDialog.stopLoading("");
                    // A null msg.obj means failure; otherwise msg.obj is formatted into the
                    // success text.
                    if (msg.obj == null) {
                        UToast.makeText(CreateClassActivity.this, R.string.toast_create_class_fail, 0).show();
                    } else {
                        // Notifies group observers, class-apply observers and broadcast receivers
                        // that the class list changed before showing the dialog.
                        GroupEvent.getInstance().notifyAllObservers();
                        ClassManagerEvent.getInstance().notifyClassApplyUpdate();
                        sendBroadcast(new Intent("class_changed_action"));

                        dialog = CommonUtils.getDialog(CreateClassActivity.this);
                        // Not closed by outside taps, so the user has to press the single
                        // remaining button, which dismisses the dialog and finishes the screen.
                        dialog.setCanceledOnTouchOutside(false);
                        ((TextView) dialog.findViewById(R.id.forward_name))
                                .setText(String.format(ResourceUtils.getString(R.string.hint_class_create_success_tell_class_code_to_student),
                                        msg.obj));
                        // Hides one button and relabels the other as confirm, leaving a single
                        // action.
                        dialog.findViewById(R.id.forward_confirm).setVisibility(View.GONE);
                        TextView confirm = (TextView) dialog.findViewById(R.id.forward_cancel);
                        confirm.setText(R.string.comfirm);
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isFinishing()) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void cancelLoad() {
        if (classManagerApi != null)
            classManagerApi.cancel();
        if (loadDialog != null)
            loadDialog.stopLoading("");
    }
}

/*
 * Lets the user edit one attribute of a class: its name, code or year. The first non-null of the
 * "classname", "classcode" and "classyear" intent extras, checked in that order, picks which one.
 * initData reads the extras, fills the field and attaches a text watcher that shows or hides a
 * format warning while the user types. The save handler reads that warning's visibility (or, for
 * the year, the text length) to decide whether to call the matching MyClassManager update. On
 * success the new value goes back to the caller as the "input" extra under a per-field result code
 * and the screen closes. On failure the error text is toasted and the screen stays open.
 */
package com.syrarel.umooctea.myclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.activity.BaseActivity;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Single-field editor whose mode is fixed by the extras read once in initData; if none of the
 * three extras is present, no title is set and pressing save with non-empty text does nothing.
 */
public class ModifyInfoActivity extends BaseActivity
{

    private EditText classinfo;
    /**
     * Trimmed text captured when save is pressed; the success callbacks read this field again to
     * return it, so it holds the submitted value.
     */
    private String input;
    private MyClassManager myClassManager;
    /**
     * User ID turned into a string in initData and sent with every update request.
     */
    private String mUserId;// UserId
    /**
     * Original values from the intent; besides choosing the mode, each is compared with the
     * trimmed input so an unchanged value closes the screen without a request.
     */
    private String gClassName;
    private String gClassCode;
    private TextView title;
    private TextView lefttext;
    private TextView righttext;
    // 输入格式警告
    private TextView warningText;
    private String gClassYear;
    /**
     * Identifier of the class being edited, read from the "classid" extra and passed to every
     * update call.
     */
    private String gClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info);
        myClassManager = ManagerFactory.managerFactory().myClassManager();
        // findView must run before initData, because initData writes to classinfo, title and
        // warningText.
        findView();
        initData();
    }


    protected void findView()
    {
        ImageButton leftbtn = (ImageButton) findViewById(R.id.ib_leftview);
        ImageButton rightbtn = (ImageButton) findViewById(R.id.ib_rightview);
        // Both icon buttons of the title bar are hidden; the two text labels serve as cancel and
        // save instead.
        rightbtn.setVisibility(View.GONE);
        leftbtn.setVisibility(View.GONE);
        classinfo = (EditText) findViewById(R.id.classinfo);
        lefttext = (TextView) findViewById(R.id.title_lefttext);
        righttext = (TextView) findViewById(R.id.tv_confirm);
        lefttext.setVisibility(View.VISIBLE);
        righttext.setVisibility(View.VISIBLE);
        lefttext.setText(com.mivatro.uilib.R.string.cancel);
        righttext.setText(R.string.operation_save);
        righttext.setTextColor(getResources().getColor(
                com.mivatro.uilib.R.color.main_color));
        title = (TextView) findViewById(R.id.tv_midtext);
        warningText = (TextView) findViewById(R.id.warning_text);
        lefttext.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Cancel finishes without calling setResult, so the caller receives the default
                // canceled result.
                finish();
            }
        });
        righttext.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Trimmed before comparing, so " abc " is treated as "abc" both for the empty
                // check and for the unchanged check.
                input = classinfo.getText().toString().trim();
                if (TextUtils.isEmpty(input) || input.equals(""))
                {
                    ToastUtil.showToast(ModifyInfoActivity.this, R.string.warning_input_content);
                } else
                {
                    if (gClassName != null)// 班级名称
                    {
                        // Same value as before: close without sending a request and without
                        // setting a result.
                        if (input.equals(gClassName))
                        {
                            finish();
                        } else
                        {
                            // The warning is visible only when the watcher's last check of the
                            // text failed, so this reuses that check instead of validating again.
                            if (warningText.getVisibility() == View.VISIBLE)
                            {
                                ToastUtil.showToast(ModifyInfoActivity.this, R.string.warning_classname_format_error);
                            } else
                            {
                                updateClassName();
                            }

                        }
                    } else if (gClassCode != null)// 班级编码
                    {
                        if (input.equals(gClassCode))
                        {
                            finish();
                        } else
                        {
                            if (warningText.getVisibility() == View.VISIBLE)
                            {
                                ToastUtil.showToast(ModifyInfoActivity.this, R.string.warning_classcode_format_error);
                            } else
                            {
                                updateClassCode();
                            }

                        }
                    } else if (gClassYear != null)// 班级年份
                    {
                        if (input.equals(gClassYear))
                        {
                            finish();
                        } else
                        {
                            input = classinfo.getText().toString().trim();
                            // Year mode checks length only: "2024" is sent, while "202" shows the
                            // format toast and stays.
                            if (input.length() != 4)
                            {
                                ToastUtil.showToast(ModifyInfoActivity.this, R.string.warning_year_format_error);
                            } else
                            {
                                updateYear();
                            }

                        }
                    }
                }
            }
        });
        // 200毫秒后自动弹出键盘
        final Timer timer = new Timer();
        // Fires once on the timer's thread after 200 ms to raise the keyboard for the field;
        // cancelling inside the task ends the timer.
        timer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                InputMethodManager inputManager = (InputMethodManager) classinfo
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(classinfo, 0);
                timer.cancel();
            }

        }, 200);
    }

    protected void initData()
    {
        // mAccount comes from the base activity; its numeric ID is concatenated with "" to get a
        // string.
        mUserId = mAccount.getUserID() + "";
        gClassName = getIntent().getStringExtra("classname");
        gClassCode = getIntent().getStringExtra("classcode");
        gClassYear = getIntent().getStringExtra("classyear");
        gClassId = getIntent().getStringExtra("classid");
        // The watcher is attached before the setText calls below, so the prefilled value is
        // checked at once and the warning state is already correct if save is pressed without
        // typing.
        classinfo.addTextChangedListener(new TextWatcher()
        {

            public void afterTextChanged(Editable s)
            {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count,
                                          int after)
            {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before,
                                      int count)
            {
                // Untrimmed text is checked here, so a leading or trailing space fails the name
                // and code patterns even though save trims it.
                String content = s.toString();// 输入框内容
                if (gClassName != null)
                {

                    // Without the Unicode flag, \w means ASCII letters, digits and underscore;
                    // with the hyphen, 2 to 30 such characters are allowed. "Class-01" passes,
                    // while "A" or text with spaces or non-ASCII letters fails. The pattern is
                    // compiled again on every change.
                    Pattern m = Pattern.compile("^[-\\w]{2,30}$");
                    Matcher matcher = m.matcher(content);
                    if (!matcher.find())
                    {
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText(R.string.hint_classname_input_require);
                    } else
                    {
                        warningText.setVisibility(View.GONE);
                    }
                } else if (gClassCode != null)
                {

                    // Same character set as the name pattern but 6 to 20 long: "ab12_x" passes,
                    // "ab12" fails.
                    Pattern m = Pattern.compile("^[0-9a-zA-Z_-]{6,20}$");
                    Matcher matcher = m.matcher(content);
                    if (!matcher.find())
                    {
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText(R.string.hint_classcode_input_require);
                    } else
                    {
                        warningText.setVisibility(View.GONE);
                    }
                } else if (gClassYear != null)
                {
                    // 判断输入新的年份是否为4位
                    if (content.length() < 4)
                    {
                        // Fewer than four characters shows the year hint; save would also reject
                        // this length.
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText(R.string.hint_classyear_input_require);
                    } else if (content.length() > 4)
                    {
                        // Extra characters are cut off: typing "20245" becomes "2024". The setText
                        // call triggers this listener again with four characters, which takes the
                        // equal-length branch.
                        warningText.setVisibility(View.GONE);
                        classinfo.setText(content.substring(0, 4));
                        // Moves the cursor to the end after the text was replaced.
                        classinfo.setSelection(4);
                    } else if (content.length() == 4)
                    {
                        warningText.setVisibility(View.GONE);
                    }

                }

            }

        });
        // Sets the title for the chosen mode and fills the field with the current value, placing
        // the cursor after it.
        if (gClassName != null)// 班级名称
        {
            title.setText(R.string.title_class_name);
            classinfo.setText(gClassName);
            classinfo.setSelection(gClassName.length());
        } else if (gClassCode != null)// 班级编码
        {
            title.setText(R.string.title_class_code);
            classinfo.setText(gClassCode);
            classinfo.setSelection(gClassCode.length());
        } else if (gClassYear != null) // 班级年份
        {
            title.setText(R.string.class_year);
            classinfo.setText(gClassYear);
            // Only year mode switches the field to the numeric keyboard.
            classinfo.setInputType(InputType.TYPE_CLASS_NUMBER);
            classinfo.setSelection(gClassYear.length());
        }
    }

    // 更新班级名称
    private void updateClassName()
    {
        // The dialog is shown before the request, and both the success and failure callbacks hide
        // it.
        showProgressDialog(getResources().getString(R.string.updating));
        // The callback type is shared with the code update; only the name methods are filled in
        // here, and the code methods stay empty.
        myClassManager.updateClassName(mUserId, gClassId, input,
                new MyClassManager.MyClassUpdateNameCodeCallBack()
                {

                    @Override
                    public void onUpdateClassNameSuccessed()
                    {
                        hideProgressDialog();
                        Intent intent = new Intent();
                        // The caller reads the new value from the "input" extra.
                        intent.putExtra("input", input);
                        // The result code tells the caller which field changed, since all three
                        // modes use the same extra key.
                        ModifyInfoActivity.this.setResult(ClassDetailsActivity.RESULT_UPDATE_CLASSNAME, intent);
                        ToastUtil.showToast(ModifyInfoActivity.this, R.string.hint_classname_modify_success);
                        finish();
                    }

                    @Override
                    public void onUpdateClassNameFailed(String errMsg)
                    {
                        hideProgressDialog();
                        // On failure the screen stays open with the entered text, so the user can
                        // correct it and save again.
                        ToastUtil.showToast(ModifyInfoActivity.this, errMsg);
                    }

                    @Override
                    public void onUpdateClassCodeSuccessed()
                    {

                    }

                    @Override
                    public void onUpdateClassCodeFailed(String errMsg)
                    {

                    }
                });
    }

    // 更新班级编码
    private void updateClassCode()
    {
        showProgressDialog(getResources().getString(R.string.updating));
        // Mirror of updateClassName; here only the code methods of the shared callback do
        // anything.
        myClassManager.updateClassCode(mUserId, gClassId, input,
                new MyClassManager.MyClassUpdateNameCodeCallBack()
                {

                    @Override
                    public void onUpdateClassNameSuccessed()
                    {

                    }

                    @Override
                    public void onUpdateClassNameFailed(String errMsg)
                    {

                    }

                    @Override
                    public void onUpdateClassCodeSuccessed()
                    {
                        hideProgressDialog();
                        Intent intent = new Intent();
                        intent.putExtra("input", input);
                        ModifyInfoActivity.this.setResult(ClassDetailsActivity.RESULT_UPDATE_CLASSCODE, intent);
                        ToastUtil.showToast(ModifyInfoActivity.this, R.string.hint_classcode_modify_success);
                        finish();
                    }

                    @Override
                    public void onUpdateClassCodeFailed(String errMsg)
                    {
                        hideProgressDialog();
                        ToastUtil.showToast(ModifyInfoActivity.this, errMsg);
                    }

                });
    }

    // 更新年份
    private void updateYear()
    {
        showProgressDialog(getResources().getString(R.string.updating));
        // Uses a separate callback type with date and year methods; only the year pair is filled
        // in.
        myClassManager.updateYear(mUserId, gClassId, input,
                new MyClassManager.MyClassUpdateDateYearCallBack()
                {

                    @Override
                    public void onUpdateClassDateSuccessed()
                    {

                    }

                    @Override
                    public void onUpdateClassDateFailed(String errMsg)
                    {

                    }

                    @Override
                    public void onUpdateClassYearSuccessed()
                    {
                        hideProgressDialog();
                        Intent intent = new Intent();
                        intent.putExtra("input", input);
                        // Returns the four-character year string under the year result code before
                        // closing.
                        ModifyInfoActivity.this.setResult(ClassDetailsActivity.RESULT_UPDATE_CLASSYEAR, intent);
                        ToastUtil.showToast(ModifyInfoActivity.this, R.string.hint_classyear_modify_success);
                        finish();
                    }

                    @Override
                    public void onUpdateClassYearFailed(String errMsg)
                    {
                        hideProgressDialog();
                        ToastUtil.showToast(ModifyInfoActivity.this, errMsg);
                    }
                });
    }
}

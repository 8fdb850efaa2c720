/*
 * Change-password form with old, new and confirm fields. Text watchers cap each field at 16
 * characters. On confirm, the typed old password is checked against the current account's. The new
 * password must then be non-empty, at least 6 characters, and match the confirmation. Only then
 * does it call the account manager's updatePassword with a callback. tishi1 shows errors for the
 * new password and tishi2 shows a mismatch.
 */
package com.syrarel.umooc.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrarel.dongcai.R;
import com.syrarel.umooc.manager.AccountManager;
import com.syrarel.umooc.manager.ManagerFactory;
import com.syrarel.umooc.util.ToastUtil;

/**
 * 修改密码页面
 */

public class ChangePwdActivity extends BaseActivity {

    private EditText newpass, twopass, oldpass;
    private TextView tishi1, tishi2, cancel1, confirm1;
    /**
     * Filled from the fields when confirm is pressed, not while the user types.
     */
    private String newPassword, confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd);
        initView();
    }

    private void initView() {
        newpass = (EditText) findViewById(R.id.newpass);
        twopass = (EditText) findViewById(R.id.twopass);
        oldpass = (EditText) findViewById(R.id.oldpass);
        tishi1 = (TextView) findViewById(R.id.tishi1);
        tishi2 = (TextView) findViewById(R.id.tishi2);
        cancel1 = (TextView) findViewById(R.id.cancel1);
        confirm1 = (TextView) findViewById(R.id.confirm1);
        cancel1.setOnClickListener(this);
        confirm1.setOnClickListener(this);

        oldpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Text longer than 16 characters is cut to its first 16, and the cursor moves to
                // the end; pasting 20 characters keeps 16. setText runs this callback again, but
                // the text is now 16 long, so it does not loop.
                if (s.toString().length() > 16) {
                    ToastUtil.showToast(ChangePwdActivity.this, R.string.warning_pwd_length_out_16);
                    oldpass.setText(s.toString()
                            .substring(0, 16));
                    oldpass.setSelection(16);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        newpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Hides the new-password error once 6 or more characters are typed, so a length
                // warning clears while the user types.
                if (s.toString().length() >= 6) {
                    tishi1.setVisibility(View.GONE);
                }
                if (s.toString().length() > 16) {
                    ToastUtil.showToast(ChangePwdActivity.this, R.string.warning_pwd_length_out_16);
                    newpass.setText(s.toString()
                            .substring(0, 16));
                    newpass.setSelection(16);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        twopass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().length() > 16) {
                    ToastUtil.showToast(ChangePwdActivity.this, R.string.warning_pwd_length_out_16);
                    twopass.setText(s.toString()
                            .substring(0, 16));
                    twopass.setSelection(16);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // The base handler is empty, so this adds no behaviour beyond the switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel1:
                finish();
                break;
            case R.id.confirm1: {
                String oldpwd = oldpass.getText().toString();
                if (oldpwd.equals("")) {
                    showMsg(R.string.warning_old_pwd_null, TOAST_SHORT);
                } else if (!oldpwd.equals(account().getPassword())) {
                    showMsg(R.string.warning_old_pwd_input_error, TOAST_SHORT);
                } else {
                    newPassword = newpass.getText().toString();
                    confirmPassword = twopass.getText().toString();

                    // The watchers already cap input at 16, so this truncation only matters if
                    // longer text gets past them.
                    if (newPassword.length() > 16) {
                        newPassword = newPassword.substring(0, 16);
                    }
                    if (confirmPassword.length() > 16) {
                        confirmPassword = confirmPassword.substring(0, 16);
                    }
                    // Checks run in order: empty, then shorter than 6, then mismatch, and only the
                    // first failure is shown. For example, "abc12" has 5 characters and gets the
                    // length warning. tishi2 is hidden for both length errors.
                    if (newPassword.equals("")) {

                        tishi1.setText(R.string.warning_new_pwd_null);
                        tishi1.setVisibility(View.VISIBLE);
                        tishi2.setVisibility(View.GONE);
                    } else if (newPassword.length() < 6) {
                        tishi1.setText(R.string.warning_pwd_length);
                        tishi1.setVisibility(View.VISIBLE);
                        tishi2.setVisibility(View.GONE);
                    } else {

                        // On a mismatch only tishi2 is shown, and tishi1 keeps whatever state it
                        // had.
                        if (!newPassword.equals(confirmPassword)) {
                            tishi2.setVisibility(View.VISIBLE);
                        } else {

                            // The analytics event is sent before the request is made, whatever its
                            // outcome.
                            Mobclick("UPDATE_USER_PWD");

                            // The request takes the user ID and the old password from the mAccount
                            // snapshot. The typed old password was already found equal to
                            // account().getPassword() above.
                            ManagerFactory.managerFactory().accountManager()
                                    .updatePassword(mAccount.getUserID(), mAccount.getPassword(),
                                            newPassword, new AccountManager.AccountUpdateCallback() {

                                                // On success, a toast is shown and the screen
                                                // closes. On failure, only a toast is shown and the
                                                // form stays open, so the user can try again.
                                                @Override
                                                public void onUpdatePwdSuccessed() {
                                                    ToastUtil.showToast(ChangePwdActivity.this, R.string.hint_pwd_modify_success);
                                                    finish();
                                                }

                                                @Override
                                                public void onUpdatePwdFailed(String errorMsg) {
                                                    ToastUtil.showToast(ChangePwdActivity.this, R.string.hint_pwd_modify_fail);
                                                }

                                                // The two profile-info callbacks are left empty;
                                                // this screen reacts only to the password results.
                                                @Override
                                                public void onUpdateInfoSuccessed() {
                                                }

                                                @Override
                                                public void onUpdateInfoFailed(String errorMsg) {
                                                }

                                            });
                        }
                    }
                }
                break;
            }
        }
    }
}

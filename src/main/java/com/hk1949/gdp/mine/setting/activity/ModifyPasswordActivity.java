/*
 * Lets the signed-in user change their password. The three input fields feed one reusable request
 * body, which is checked and then sent through the password requester. The confirm button is
 * enabled only while the old and new password fields hold text, and this state is recomputed after
 * every edit to any of the three fields. On click, the phone number, old password and new password
 * are copied into the body first, then checked against the repeat field, and only a passing check
 * starts the network call. Success closes the screen; failure shows the server's message or a
 * fallback.
 */
package com.hk1949.gdp.mine.setting.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.mine.setting.business.request.PasswordRequester;
import com.hk1949.gdp.mine.setting.business.response.OnUpdatePasswordListener;
import com.hk1949.gdp.mine.setting.data.model.UpdatePassword;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends NewBaseActivity {

    /**
     * Assigned only in initRequest, which is why onDestroy null-checks it before cancelling.
     */
    private PasswordRequester passwordRequester;

    private CommonTitle commonTitle;
    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText etNewPasswordAgain;
    private Button btnConfirm;

    /**
     * Created once in initValue and overwritten on every confirm click, so it always holds the
     * values of the latest attempt.
     */
    private UpdatePassword updatePassword; // 修改密码请求体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
        initValue();
        initEvent();
        // initView must run before initEvent and refreshBtnStatus because both dereference the
        // views; refreshBtnStatus runs last to set the button's starting state before any watcher
        // fires.
        initRequest();
        refreshBtnStatus();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etNewPasswordAgain = (EditText) findViewById(R.id.et_new_password_again);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initValue() {
        updatePassword = new UpdatePassword();

    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing phone number is sent as an empty string instead of null.
                updatePassword.setMobilephone(StringUtil.isNull(mUserManager.getMobilePhone()) ? "" : mUserManager.getMobilePhone());
                updatePassword.setOldPwd(etOldPassword.getText().toString());
                updatePassword.setNewPwd(etNewPassword.getText().toString());
                // The repeat field is not stored in the body; doJudge reads it straight from its
                // EditText.
                if (doJudge()) {  // 逻辑判断
                    updateUserPwd(); // 修改密码
                }
            }
        });

        etOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshBtnStatus();
            }
        });

        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshBtnStatus();
            }
        });

        etNewPasswordAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // refreshBtnStatus reads only the old and new fields, so an edit here re-evaluates
                // the same condition as the other two watchers.
                refreshBtnStatus();
            }
        });
    }

    @Override
    protected void initRequest() {
        passwordRequester = new PasswordRequester();
    }

    /**
     * 逻辑判断
     */
    private boolean doJudge() {
        // Checks run in order and stop at the first failure, so each click shows one toast: with
        // both old and new password empty, only the missing old password is reported.
        if (StringUtil.isNull(updatePassword.getOldPwd())) {
            Toast.makeText(ModifyPasswordActivity.this, "请输入原密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtil.isNull(updatePassword.getNewPwd())) {
            Toast.makeText(ModifyPasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Exact, case-sensitive comparison with no trimming, so "abc" against "abc " fails.
        if (!updatePassword.getNewPwd().equals(etNewPasswordAgain.getText().toString())) {
            Toast.makeText(ModifyPasswordActivity.this, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * 刷新按钮可点击状态
     */
    private void refreshBtnStatus() {
        // The repeat field is not part of this condition, so a mismatch surfaces only through
        // doJudge after a click.
        btnConfirm.setEnabled(!StringUtil.isNull(etOldPassword.getText().toString()) && !StringUtil.isNull(etNewPassword.getText().toString()));
    }

    /**
     * 修改密码
     */
    private void updateUserPwd() {
        // Sends the shared body built in the click handler; exactly one of the two listener
        // methods reports the outcome.
        passwordRequester.updataPassword(mUserManager.getToken(getActivity()), updatePassword, new OnUpdatePasswordListener() {
            @Override
            public void onUpdatePasswordSuccess() {
                Toast.makeText(getActivity(), "修改密码成功", Toast.LENGTH_SHORT).show();
                // The screen closes only after the requester reports success.
                finish();
            }

            @Override
            public void onUpdatePasswordFail(Exception e) {
                // Uses the exception's message when it has one, otherwise a generic failure text.
                Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "修改密码失败" : e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (passwordRequester != null) {
            // Ties outstanding requests to this screen's lifetime by cancelling them when it is
            // destroyed.
            passwordRequester.cancelAllRequest();
        }
    }

}

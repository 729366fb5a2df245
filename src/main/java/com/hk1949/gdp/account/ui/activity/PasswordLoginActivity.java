/*
 * Runs the phone-and-password login screen. Text watchers enable the login button only for
 * plausible input. The button validates the input again and calls PersonRequester.login. On
 * success the user is handed to LogoutLoginProcessor and ACTION_LOGIN_SUCCESS is broadcast; on
 * failure a toast is shown, and pressing back broadcasts ACTION_LOGIN_FAIL. Tapping the root
 * layout twenty times opens a dialog that flips the stored debug/production mode. The requesters
 * are created after the listeners are attached, which works because the listeners only read them
 * when they fire.
 */
package com.hk1949.gdp.account.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.business.process.LogoutLoginProcessor;
import com.hk1949.gdp.account.business.request.PersonRequester;
import com.hk1949.gdp.account.business.response.OnLoginListener;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;
import com.hk1949.gdp.utils.ToastUtil;
import com.hk1949.gdp.widget.CommonTipDialog;

public class PasswordLoginActivity extends LoginActivity {

    /**
     * Number of taps on the root layout needed to open the mode-switch dialog; mClickRootCount
     * counts toward it.
     */
    private static final int CHANGE_MODE_CLICK_COUNT = 20;
    private EditText etUserPhone;
    private EditText password;
    private Button btnLogin;
    private ImageView showOrHidePassword;
    /**
     * True while the password is shown as plain text. It starts false, so the first tap on the
     * icon reveals the password.
     */
    private boolean showPassword;
    private TextView verifyCodeLogin;
    private TextView forgetPassword;

    private PersonRequester personRequester;

    private GlobalConfigRequester globalConfigRequester;
    private ViewGroup mLlRoot;
    /**
     * Root taps since the count was last reset. It goes back to 0 when it reaches
     * CHANGE_MODE_CLICK_COUNT and when the dialog is cancelled.
     */
    private int mClickRootCount;
    private CommonTipDialog mChangeModeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);
        // Views must be found before initEvent attaches listeners to them. refreshNextButtonStatus
        // runs last so the button starts disabled while the fields are empty.
        initView();
        initValue();
        initEvent();
        initRequest();
        refreshNextButtonStatus();
    }

    private void refreshNextButtonStatus() {
        // Enables login only when the phone is exactly 11 characters and the password is not
        // empty, both counted untrimmed. For example, a 10-character phone keeps the button
        // disabled, while a password of only spaces enables it but verifyInput rejects it later.
        if (etUserPhone.getText().toString().length() == 11 && password.getText().toString().length() != 0) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    @Override
    protected void initView() {
        mChangeModeDialog = new CommonTipDialog(getActivity(), R.style.dialog_warn);
        mChangeModeDialog.setCancelable(false);
        etUserPhone = (EditText) findViewById(R.id.mobile_phone);
        password = (EditText) findViewById(R.id.password);
        btnLogin = (Button) findViewById(R.id.login);
        showOrHidePassword = (ImageView) findViewById(R.id.show_or_hide_password);
        mLlRoot = (ViewGroup) findViewById(R.id.root);
        verifyCodeLogin = (TextView) findViewById(R.id.verify_code_login);
        forgetPassword = (TextView) findViewById(R.id.forget_password);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PasswordLoginActivity.this, VerifyCodeActivity.class);
                startActivity(intent);
            }
        });
        verifyCodeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the forgot-password link, switching to code login also finishes this
                // screen.
                Intent intent = new Intent(PasswordLoginActivity.this, VerifyCodeLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        showOrHidePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between the masked password input type and plain text, changing the
                // icon drawable at the same time.
                if (showPassword) {
                    showPassword = false;
                    showOrHidePassword.setImageResource(R.drawable.show_password);
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    showPassword = true;
                    showOrHidePassword.setImageResource(R.drawable.hide_password);
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginByPassword();
            }
        });
        // Both fields call refreshNextButtonStatus after every edit, so the button always reflects
        // the current pair of values.
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextButtonStatus();
            }
        });
        etUserPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextButtonStatus();
            }
        });

        mChangeModeDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // Flips the stored mode: it reads the current stored value, stores its negation,
                // and copies it into BaseApplication.DEBUG so code in this process that reads that
                // flag sees the new value.
                boolean isDebugMode = !globalConfigRequester.isDebugMode(PasswordLoginActivity.this);
                globalConfigRequester.setDebugMode(PasswordLoginActivity.this, isDebugMode);
                BaseApplication.DEBUG = isDebugMode;
                mChangeModeDialog.dismiss();
                ToastUtil.showToast(PasswordLoginActivity.this, isDebugMode ? "已经切换到 调试模式" : "已经切换到 生产模式");
            }
        
            @Override
            public void onCancel() {
                // Cancelling restarts the count. The sure path needs no reset because the counter
                // was already set to zero when the dialog opened.
                mClickRootCount = 0;
            }
        });
        mLlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickRootCount++;
                // Fires on exactly the twentieth tap. The counter is zeroed first, so another
                // twenty taps are needed to open the dialog again.
                if(CHANGE_MODE_CLICK_COUNT == mClickRootCount){
                    mClickRootCount = 0;
                    // The title is based on the stored mode so the user sees which way the switch
                    // will go.
                    if (globalConfigRequester.isDebugMode(PasswordLoginActivity.this)) {
                        mChangeModeDialog.setTitle("现在是调试模式\n点击确认切换到生产模式！");
                    } else {
                        mChangeModeDialog.setTitle("现在是生产模式\n点击确认切换到调试模式！");
                    }
                    mChangeModeDialog.show();
                }
            }
        });
    
    }

    @Override
    protected void initRequest() {
        personRequester = new PersonRequester();
        globalConfigRequester = new GlobalConfigRequester();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // personRequester is still null if the screen is destroyed before initRequest has run.
        // Otherwise the requester is asked to cancel its outstanding requests.
        if (personRequester != null) {
            personRequester.cancelAllRequest();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with back broadcasts ACTION_LOGIN_FAIL, so listeners for the login broadcasts
        // also hear about an abandoned login.
        super.onBackPressed();
        Intent intent = new Intent(ACTION_LOGIN_FAIL);
        sendBroadcast(intent);
    }

    private void loginByPassword() {
        // These checks are stricter than the button-enable rule. A failure shows a toast and stops
        // before any progress dialog or request.
        if (!verifyInput()) {
            return;
        }
        showProgressDialog("登录中...");
        // Phone and password are trimmed before sending, and both callbacks hide the progress
        // dialog first.
        personRequester.login(etUserPhone.getText().toString().trim(), password.getText().toString().trim(), new OnLoginListener() {
            @Override
            public void onLoginSuccess(Person person,String sessionId,String token) {
                hideProgressDialog();
                loginSuccess(person,token);

            }

            @Override
            public void onLoginFail(Exception e) {
                hideProgressDialog();
                // Falls back to a network hint when the exception carries no message.
                ToastFactory.showToast(getActivity(), TextUtils.isEmpty(e.getMessage()) ? "登录失败，请检查网络！" : e.getMessage());
            }
        });
    }

    private boolean verifyInput() {
        if (TextUtils.isEmpty(etUserPhone.getText().toString().trim())) {
            Toast.makeText(this, "账号不能为空!", Toast.LENGTH_SHORT).show();

            return false;
        } else {
            // Requires a 1 followed by ten digits, 11 characters in all: 13812345678 passes, while
            // 23812345678 and 1381234567 fail.
            Boolean is = etUserPhone.getText().toString().trim().matches("[1]\\d{10}");
            if (!is) {
                Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();

                return false;
            }
        }
        if (TextUtils.isEmpty(password.getText().toString().trim())) {
            Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void loginSuccess(Person person,String token) {
        hideProgressDialog();
        // Hands the session string and person to LogoutLoginProcessor before broadcasting success,
        // then closes the screen.
        LogoutLoginProcessor.loginFromNetwork(this,token,person);
        sendBroadcast(new Intent(ACTION_LOGIN_SUCCESS));
        finish();
    }
}

/*
 * Shows the login screen: checks the phone number and password, asks for storage-write permission
 * on API 23 and up, sends the login through PersonRequester, then stores the user and token and
 * swaps this screen for MainActivity. A hidden switch also lives here: tapping the root layout
 * CHANGE_MODE_CLICK_COUNT times opens a dialog that flips the stored debug/production mode. The
 * listeners set in initEvent use globalConfigRequester, which initRequest creates later; this
 * works because they only read it when clicked. onDestroy cancels any login request still pending
 * on personRequester.
 */
package com.hk1949.gdp.account.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.business.request.PersonRequester;
import com.hk1949.gdp.account.business.response.OnLoginListener;
import com.hk1949.gdp.account.ui.activity.RegisterActivity;
import com.hk1949.gdp.account.ui.activity.VerifyCodeActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.ToastUtil;
import com.hk1949.gdp.widget.CommonTipDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends NewBaseFragment {

    private PersonRequester personRequester;
    private GlobalConfigRequester globalConfigRequester;
    /**
     * Filled by login() from the trimmed fields and read by sendLogin(), so they always hold the
     * last values that passed validation.
     */
    private String userPhone = "";
    private String password = "";
    private Button btnLogin;
    private EditText etPassword, etUserPhone;
    private TextView tvRegisterUser, tvFindPassword;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // and the dialog created there.
        initView(view);
        initValue();
        initEvent();
        initRequest();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because onDestroy can run even if initRequest never did.
        if (null != personRequester) {
            personRequester.cancelAllRequest();
        }
    }

    @Override
    protected void initView(View view) {
        // Not cancelable, so back press or an outside touch cannot dismiss it; only the sure or
        // cancel buttons close it.
        mChangeModeDialog = new CommonTipDialog(getActivity(), R.style.dialog_warn);
        mChangeModeDialog.setCancelable(false);
        etUserPhone = view.findViewById(R.id.lg_et_username);
        etPassword = view.findViewById(R.id.lg_et_password);
        tvRegisterUser = view.findViewById(R.id.lg_tv_register);
        tvFindPassword = view.findViewById(R.id.lg_tv_findpwd);
        btnLogin = view.findViewById(R.id.lg_btn_login);
        mLlRoot = view.findViewById(R.id.root);
    }

    @Override
    protected void initValue() {
    }

    @Override
    protected void initEvent() {
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // checkPermission returns true when it has just started a permission request, and
                // login then resumes from onRequestPermissionsResult. It returns false when
                // nothing is missing or the API is below 23, so login runs at once.
                if (!checkPermission()) {
                    login();
                }
            }
        });
        tvRegisterUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);//跳转到用户注册
                startActivity(intent);
            }
        });
        tvFindPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VerifyCodeActivity.class);//跳转到忘记密码
                startActivity(intent);
            }
        });
        mChangeModeDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // Inverts the stored mode, saves it, and copies it into BaseApplication.DEBUG so
                // both places agree.
                boolean debugMode = !globalConfigRequester.isDebugMode(getActivity());
                globalConfigRequester.setDebugMode(getActivity(), debugMode);
                BaseApplication.DEBUG = debugMode;
                mChangeModeDialog.dismiss();
                ToastUtil.showToast(getActivity(), debugMode ? "已经切换到 调试模式" : "已经切换到 生产模式");
            }

            @Override
            public void onCancel() {
                // Cancelling restarts the count. Confirming needs no reset here, because the count
                // was already set back to 0 when the dialog opened.
                mClickRootCount = 0;
            }
        });
        mLlRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, the 20th tap resets the count to 0 and shows the dialog, so it
                // takes another 20 taps to open it again.
                mClickRootCount++;
                if (CHANGE_MODE_CLICK_COUNT == mClickRootCount) {
                    mClickRootCount = 0;
                    // The title states the current mode, and the dialog offers to switch to the
                    // other one.
                    if (globalConfigRequester.isDebugMode(getActivity())) {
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

    private void sendLogin() {

        showProgressDialog("");

        // Both callbacks hide the progress dialog shown above, so it never stays on screen after
        // the request ends.
        personRequester.login(userPhone, password, new OnLoginListener() {
            @Override
            public void onLoginSuccess(Person person, String accessToken, String refreshToken) {
                hideProgressDialog();
                loginSuccess(person, refreshToken);
            }

            @Override
            public void onLoginFail(Exception e) {
                hideProgressDialog();
                // Falls back to a network-failure message when the exception carries no text.
                ToastFactory.showToast(getActivity(), TextUtils.isEmpty(e.getMessage()) ? "登录失败，请检查网络！" : e.getMessage());
            }
        });
    }

    /**
     * Saves the user and token, turns off guide mode, then closes the host activity and opens
     * MainActivity. finish() only schedules the close, so getActivity() can still be used to build
     * the Intent below.
     */
    private void loginSuccess(Person person, String accessToken) {
        hideProgressDialog();
        UserManager userManager = UserManager.getInstance(getActivity());
        userManager.saveMainUser(person);
        person.setToken(accessToken);
        userManager.setToken(getActivity(), accessToken);
        ToastFactory.showToast(getActivity(), "全力开启为您的健康服务模式！");
        AppConfig.setGuideMode(false);
        getActivity().finish();
        Intent intent = new Intent(getActivity(), MainActivity.class);
        startActivity(intent);
    }

    private boolean checkPermission() {
        // Runtime permission checks exist only from API 23. Below that the permission is granted
        // at install, and the method returns false.
        if (Build.VERSION.SDK_INT >= 23) {

            int writePermission = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The list allows more permissions to be added later; for now only
            // WRITE_EXTERNAL_STORAGE is checked.
            List<String> permissions = new ArrayList<>();
            if (PackageManager.PERMISSION_GRANTED != writePermission) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!permissions.isEmpty()) {
                String[] permission = permissions.toArray(new String[(permissions.size())]);
                // Request code 5 is the one handled in onRequestPermissionsResult.
                requestPermissions(permission, 5);
                return true;
            }

        }
        return false;
    }

    private void login() {
        userPhone = etUserPhone.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(userPhone)) {
            ToastUtil.showToast(getActivity(), "账号不能为空!");
            return;
        }
        // Accepts exactly 11 digits whose first digit is 1. Ten digits, twelve digits, or a
        // leading digit other than 1 all fail.
        Boolean isPhone = userPhone.matches("[1]\\d{10}");
        if (!isPhone) {
            ToastUtil.showToast(getActivity(), "请输入正确的手机号码!");
            return;
        }
        // The password is only checked for being non-empty after trimming, so a password of only
        // spaces is rejected.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(getActivity(), "密码不能为空!");
            return;
        }
        sendLogin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // Any denied entry blocks login, and so does an empty result array (an
                // interrupted request).
                boolean granted = grantResults.length > 0;
                // Example: permissions [WRITE_EXTERNAL_STORAGE] with results [PERMISSION_DENIED]
                // shows the SD-card toast, sets granted to false, and skips login.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        //用户允许改权限，0 表示允许， -1 表示拒绝 PERMISSION_GRANTED = 0， PERMISSION_DENIED = -1
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        //用户拒绝过这个权限了，应该提示用户为什么需要这个权限。
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                        granted = false;
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getActivity(), "您没有写入SDCard的权限", Toast.LENGTH_SHORT).show();
                        } else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                            Toast.makeText(getActivity(), "您没有使用录音功能的权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                //用户同意权限，执行我们的操作
                if (granted) {
                    // login() reads the fields again and re-validates them, so any edits made
                    // while the permission dialog was open are used.
                    login();
                }
                break;

            default:
                // Any other request code goes to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * The number of root taps needed to open the mode-switch dialog.
     */
    private static final int CHANGE_MODE_CLICK_COUNT = 20;
    /**
     * Reset to 0 when it reaches the threshold and when the dialog is cancelled.
     */
    private int mClickRootCount;
    private CommonTipDialog mChangeModeDialog;
    private LinearLayout mLlRoot;
}

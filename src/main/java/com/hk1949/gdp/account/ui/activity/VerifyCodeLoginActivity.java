/*
 * Runs the login screen: phone login by SMS code or by password, plus WeChat login through the
 * Umeng social SDK. onCreate binds views, reads the "userInfo" preferences, wires listeners and
 * builds the requesters, in that order. Text watchers re-check the send and login buttons, and
 * nowLoginActivity decides which input and which request a login uses. All three login paths end
 * in loginSuccess or loginSuccessByWx, which hand the person and token to LogoutLoginProcessor,
 * broadcast "action_login_success" and finish. A static Timer counts down the resend delay on its
 * own thread and posts to a static Handler that redraws the send button on the UI thread.
 */
package com.hk1949.gdp.account.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.business.process.LogoutLoginProcessor;
import com.hk1949.gdp.account.business.request.PersonRequester;
import com.hk1949.gdp.account.business.request.VerifyCodeRequester;
import com.hk1949.gdp.account.business.response.OnLoginListener;
import com.hk1949.gdp.account.business.response.OnSendVerifyCodeListener;
import com.hk1949.gdp.account.data.model.ThridInfo;
import com.hk1949.gdp.account.data.net.PersonUrl;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;
import com.hk1949.gdp.mine.setting.activity.BindPhoneActivity;
import com.hk1949.gdp.mine.setting.activity.FirstLoginSetActivity;
import com.hk1949.gdp.mine.setting.activity.TypeRuleDetailActivity;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.utils.ToastUtil;
import com.hk1949.gdp.widget.CommonTipDialog;
import com.hk1949.request.JsonRequestProxy;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登录
 */
public class VerifyCodeLoginActivity extends LoginActivity {
    private RelativeLayout layoutVerifyCode,layoutPasswordCode;
    private EditText etUserPhone, verifyCode;
    private Button btnLogin;
    private TextView getVerifyCode;
    private VerifyCodeRequester verifyCodeRequester;
    /**
     * Seconds the send button stays locked after a code is sent successfully; passed to
     * disableSendButton.
     */
    private static final int SEND_INTERVAL = 60;
    /**
     * Request code for ResetPwdActivity; onActivityResult completes the stashed login only for
     * this code and RESULT_OK.
     */
    private static final int SET_NEW_PASSWORD = 10;
    /**
     * Taps on the root view needed to open the debug/production switch dialog; the counter goes
     * back to zero when it reaches this value and when the dialog is cancelled.
     */
    private static final int CHANGE_MODE_CLICK_COUNT = 20;
    /**
     * Message.what the timer thread posts so the UI thread redraws the send button.
     */
    private static final int MSG_REFRESH_COUNTDOWN = 10000;
    /**
     * Static, so a countdown outlives one instance of this activity; a new instance shows the
     * remaining seconds on its first refreshSendButtonStatus call.
     */
    private static int sendCountdown;
    /**
     * Only one timer runs at a time, because disableSendButton cancels any earlier one before it
     * starts a new one.
     */
    private static Timer countDownTimer;
    private PersonRequester personRequester;
    /**
     * Set in onCreate and nulled in onDestroy; timer ticks check it for null, so after destroy
     * they stop posting while the count keeps falling.
     */
    private static Handler handler;
    /**
     * Preferences "userInfo" hold "userPhone" (last phone that logged in), the phone itself as key
     * for the avatar path, and phone + "Name" for the display name.
     */
    private SharedPreferences sharedPreferences;
    private GlobalConfigRequester globalConfigRequester;
    private TextView usageProtocol;
    private ImageView logo;
    private TextView appTitle;
    private RelativeLayout layPhoneLogin;
    private LinearLayout layAllLogin;
    private Button btnByWx;
    private Button btnByPhone;
    JsonRequestProxy rq_loginByWx;
    private CommonTipDialog mChangeModeDialog;
    private ViewGroup mLlRoot;
    /**
     * Consecutive taps on mLlRoot, compared with CHANGE_MODE_CLICK_COUNT.
     */
    private int mClickRootCount;
    private TextView tv_password_way, tv_verify_way;
    private LinearLayout ll_password_way, ll_verify_way;
    private View bottom_password_way, bottom_verify_way;
    private EditText password;
    private ImageView showOrHidePassword;
    private TextView forgetPassword;
    private ImageView ivSetting;

    /**
     * True while the password is shown as plain text; the show/hide icon flips it.
     */
    private boolean showPassword;
    private static final int ACTIVITY_PASSWORD = 2;
    private static final int ACTIVITY_VERIFY = 1;
    /**
     * Selects which second field is shown and checked and which request the login button sends.
     */
    private int nowLoginActivity = ACTIVITY_VERIFY;
    /**
     * Set only from an intent delivered to onNewIntent.
     */
    private boolean login_success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById there reads it.
        setContentView(R.layout.activity_verify_code_login);
        initView();
        // initValue fills the phone field before initEvent adds the text watchers, so the watchers
        // never see that first text; the two refresh calls below apply it instead.
        initValue();
        initEvent();
        initRequest();
        refreshSendButtonStatus();
        refreshNextButtonStatus();
        // The Handler is created on the main thread and so runs handleMessage there, where views
        // may be changed; the TimerTask thread must not touch views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages with any other what value are ignored.
                if (MSG_REFRESH_COUNTDOWN == msg.what) {
                    refreshSendButtonStatus();
                }
            }
        };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent delivered to this live instance with "login_success" true is treated as a
        // finished WeChat login, with "token" and a serialized "person" as extras.
        if(intent!=null){
            login_success = intent.getBooleanExtra("login_success",false);
            if(login_success){
                String token = intent.getStringExtra("token");
                Person person = (Person) intent.getSerializableExtra("person");
                // loginSuccessByWx finishes this activity, so nothing after this call affects the
                // screen.
                loginSuccessByWx(person, token);
            }

        }
        super.onNewIntent(intent);
    }

    /**
     * Three states. While sendCountdown > 0 (e.g. 45) the button is gray, disabled and reads
     * "45秒后重发", whatever the phone. At 0 or below, a phone of exactly 11 characters enables it and
     * loads that phone's cached avatar and name. Any other length shows the default icon and title
     * and disables it. Only the length is checked here, not the digits.
     */
    private void refreshSendButtonStatus() {
        if (sendCountdown > 0) {
            getVerifyCode.setEnabled(false);
            getVerifyCode.setTextColor(getResources()
                    .getColor(R.color.gray_2));
            getVerifyCode.setText(sendCountdown + "秒后重发");
        } else {
            getVerifyCode.setText("获取验证码");
            if (etUserPhone.getText().toString().length() == 11) {
                getVerifyCode.setTextColor(getResources().getColor(
                        R.color.blue_1));
                getVerifyCode.setEnabled(true);
                // getString returns null when this phone has never logged in on this device; the
                // third argument gives ImageLoader the app icon as its common image option.
                ImageLoader.displayImage(
                        sharedPreferences.getString(etUserPhone.getText()
                                .toString(),null), logo,
                        ImageLoader.getCommon(R.mipmap.ic_app_icon));
                // Reads the name loginSuccess stored under phone + "Name", or the default title if
                // none was stored.
                appTitle.setText(sharedPreferences.getString(etUserPhone.getText().toString() + "Name", "好 心 大 夫"));
            } else {
                logo.setImageResource(R.mipmap.ic_app_icon);
                appTitle.setText("好 心 大 夫");
                getVerifyCode.setTextColor(getResources().getColor(
                        R.color.gray_2));
                getVerifyCode.setEnabled(false);
            }
        }
    }

    /**
     * The login button needs a phone of exactly 11 characters and a non-empty field for the
     * current mode. The text is not trimmed here, so spaces alone enable the button, but
     * verifyInput trims and rejects them on click.
     */
    private void refreshNextButtonStatus() {

        if(nowLoginActivity == ACTIVITY_VERIFY){
            btnLogin.setEnabled(etUserPhone.getText().toString().length() == 11
                    && verifyCode.getText().toString().length() != 0);
        }else if(nowLoginActivity == ACTIVITY_PASSWORD){
            btnLogin.setEnabled(etUserPhone.getText().toString().length() == 11
                    && password.getText().toString().length() != 0);
        }

    }

    @Override
    protected void initView() {
        // Not cancelable, so back presses and outside touches don't dismiss it; the user must
        // answer through onSure or onCancel.
        mChangeModeDialog = new CommonTipDialog(getActivity(), R.style.dialog_warn);
        mChangeModeDialog.setCancelable(false);

        layoutVerifyCode = (RelativeLayout) findViewById(R.id.layout_verify_code);
        layoutPasswordCode = (RelativeLayout) findViewById(R.id.layout_password_code);
        etUserPhone = (EditText) findViewById(R.id.mobile_phone);
        verifyCode = (EditText) findViewById(R.id.verify_code);
        btnLogin = (Button) findViewById(R.id.login);
        getVerifyCode = (TextView) findViewById(R.id.get_verify_code);
        mLlRoot = (ViewGroup) findViewById(R.id.root);

        usageProtocol = (TextView) findViewById(R.id.usage_protocol);
        logo = (ImageView) findViewById(R.id.logo);
        appTitle = (TextView) findViewById(R.id.app_title);
        btnByWx = (Button) findViewById(R.id.btn_by_wx);
        btnByPhone = (Button) findViewById(R.id.btn_by_phone);
        layPhoneLogin = (RelativeLayout) findViewById(R.id.lay_phone_login);
        layAllLogin = (LinearLayout) findViewById(R.id.lay_all_login);
        // The screen opens on the chooser (WeChat or phone). The phone form appears only after
        // btnByPhone or a first-register intent.
        layPhoneLogin.setVisibility(View.GONE);
        layAllLogin.setVisibility(View.VISIBLE);

        tv_password_way = (TextView) findViewById(R.id.tv_password_way);
        tv_verify_way = (TextView) findViewById(R.id.tv_verify_way);
        ll_password_way = (LinearLayout) findViewById(R.id.ll_password_way);
        ll_verify_way = (LinearLayout) findViewById(R.id.ll_verify_way);
        bottom_password_way = findViewById(R.id.bottom_password_way);
        bottom_verify_way = findViewById(R.id.bottom_verify_way);
        ivSetting = (ImageView) findViewById(R.id.iv_setting);

        password = (EditText) findViewById(R.id.password);
        showOrHidePassword = (ImageView) findViewById(R.id.show_or_hide_password);
        forgetPassword = (TextView)findViewById(R.id.forget_password);

        // Must come last, because iniLoginWay ends in refreshNextButtonStatus, which reads the
        // phone, code and password views bound above.
        iniLoginWay(nowLoginActivity);
    }

    @Override
    protected void initValue() {
        // Loaded here, before onCreate's refreshSendButtonStatus reads cached avatars and names
        // from it.
        sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Prefills the phone that last logged in successfully, or "" if there is none.
        etUserPhone.setText(sharedPreferences.getString("userPhone", ""));
        // Sent by RegisterActivity: the new account, ready to log in with its password.
        if (getIntent().getBooleanExtra("isFirstRegister", false)) {
            // The intent's phone replaces the remembered one, and the password is filled so the
            // login button works at once.
            etUserPhone.setText(getIntent().getStringExtra("mobilephone"));
            password.setText(getIntent().getStringExtra("password"));
            layPhoneLogin.setVisibility(View.VISIBLE);
            layAllLogin.setVisibility(View.GONE);
            // Switches to password mode, showing the phone form instead of the chooser.
            nowLoginActivity = ACTIVITY_PASSWORD;
            iniLoginWay(nowLoginActivity);
        }
    }

    @Override
    protected void initEvent() {
        btnByWx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loginByWx();
            }
        });
        btnByPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only swaps the panels; the current login mode is kept.
                layPhoneLogin.setVisibility(View.VISIBLE);
                layAllLogin.setVisibility(View.GONE);
            }
        });
        //密码登录
        ll_password_way.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nowLoginActivity = ACTIVITY_PASSWORD;
                iniLoginWay(nowLoginActivity);
            }
        });
        //验证码登录
        ll_verify_way.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nowLoginActivity = ACTIVITY_VERIFY;
                iniLoginWay(nowLoginActivity);
            }
        });
        //忘记密码
        forgetPassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),VerifyCodeActivity.class);
                startActivity(intent);
            }
        });
        //发送验证码
        getVerifyCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // verifyPhoneInput rejects only an empty field, but the button is enabled only for
                // 11 characters by refreshSendButtonStatus.
                if (verifyPhoneInput()) {
                    showProgressDialog("发送验证码...");
                    verifyCodeRequester.sendLoginVerifyCode(
                            etUserPhone.getText().toString(),
                            new OnSendVerifyCodeListener() {

                                @Override
                                public void onSendVerifyCodeSuccess() {
                                    hideProgressDialog();
                                    // Grays the text at once; the button is disabled by the
                                    // timer's first tick, which runs with zero delay and posts a
                                    // refresh showing 59 seconds.
                                    getVerifyCode.setTextColor(getResources().getColor(
                                            R.color.gray_2));
                                    Toast.makeText(getActivity(),
                                            "验证码已发送", Toast.LENGTH_SHORT).show();
                                    disableSendButton(SEND_INTERVAL);
                                }

                                @Override
                                public void onSendVerifyCodeFail(Exception e) {
                                    hideProgressDialog();
                                    // Exceptions with a null or empty message fall back to the
                                    // generic network message.
                                    ToastFactory.showToast(getActivity(),
                                            TextUtils.isEmpty(e.getMessage()) ? "登录失败，请检查网络！"
                                                    : e.getMessage());
                                }

                            });
                }
            }
        });
        //登录按钮
        btnLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches on the current mode; no request is sent for any other value.
                if (nowLoginActivity == ACTIVITY_VERIFY) {
                    loginByVerifyCode();
                }else if(nowLoginActivity == ACTIVITY_PASSWORD){
                    loginByPassword();
                }

            }
        });
        //使用协议
        usageProtocol.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),TypeRuleDetailActivity.class);
                intent.putExtra("key_type", 2);
                startActivity(intent);
            }
        });
        //密码框
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password decides whether login is enabled in password mode.
                refreshNextButtonStatus();
            }
        });
        //验证码框
        verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code decides whether login is enabled in code mode.
                refreshNextButtonStatus();
            }

        });
        //手机号框
        etUserPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The phone drives both buttons as well as the cached avatar and title, which
                // change as soon as 11 characters are typed.
                refreshSendButtonStatus();
                refreshNextButtonStatus();
            }

        });

        //切换调试/生产模式
        mChangeModeDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {

            @Override
            public void onSure() {
                // Flips the persisted flag and copies it to the static BaseApplication.DEBUG, so
                // code that reads that field sees the new mode without reloading the config.
                boolean isDebugMode = !globalConfigRequester
                        .isDebugMode(getActivity());
                globalConfigRequester.setDebugMode(getActivity(),
                        isDebugMode);
                BaseApplication.DEBUG = isDebugMode;
                mChangeModeDialog.dismiss();
                ToastUtil.showToast(
                        getActivity(),
                        isDebugMode ? "已经切换到 调试模式"
                                : "已经切换到 生产模式");
            }

            @Override
            public void onCancel() {
                // Cancelling clears the count, so another 20 taps are needed; onSure needs no
                // reset because the count was cleared when the dialog opened.
                mClickRootCount = 0;
            }
        });
        mLlRoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Counts clicks delivered to the root view itself.
                mClickRootCount++;
                // An exact match is enough because the count is cleared here: the 20th tap opens
                // the dialog and the 21st starts again at 1.
                if (CHANGE_MODE_CLICK_COUNT == mClickRootCount) {
                    mClickRootCount = 0;
                    if (globalConfigRequester
                            .isDebugMode(getActivity())) {
                        mChangeModeDialog.setTitle("现在是调试模式\n"
                                + "点击确认切换到生产模式！");
                    } else {
                        mChangeModeDialog.setTitle("现在是生产模式\n"
                                + "点击确认切换到调试模式！");
                    }
                    mChangeModeDialog.show();
                }
            }
        });
        //显示或隐藏密码
        showOrHidePassword.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the action the next tap will take: show_password while hidden,
                // hide_password while visible.
                if(showPassword){
                    showPassword = false;
                    showOrHidePassword.setImageResource(R.drawable.show_password);
                    password.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else{
                    showPassword = true;
                    showOrHidePassword.setImageResource(R.drawable.hide_password);
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });
    }




    /**
     * The parameter shadows the field, and every caller passes the field. Shows the form for the
     * mode, shows "forgot password" only for password mode, and highlights the active tab in
     * blue_1 with the other in gray_2 over a white underline.
     */
    private void iniLoginWay(int nowLoginActivity) {
        if(nowLoginActivity == ACTIVITY_VERIFY){
            //layout
            layoutVerifyCode.setVisibility(View.VISIBLE);
            layoutPasswordCode.setVisibility(View.GONE);
            forgetPassword.setVisibility(View.GONE);
            //tv
            tv_password_way.setTextColor(getResources().getColor(R.color.gray_2));
            bottom_password_way.setBackgroundColor(getResources().getColor(R.color.white));
            tv_verify_way.setTextColor(getResources().getColor(R.color.blue_1));
            bottom_verify_way.setBackgroundColor(getResources().getColor(R.color.blue_1));
        }else if(nowLoginActivity == ACTIVITY_PASSWORD){
            //layout
            layoutVerifyCode.setVisibility(View.GONE);
            layoutPasswordCode.setVisibility(View.VISIBLE);
            forgetPassword.setVisibility(View.VISIBLE);
            //tv
            tv_password_way.setTextColor(getResources().getColor(R.color.blue_1));
            bottom_password_way.setBackgroundColor(getResources().getColor(R.color.blue_1));
            tv_verify_way.setTextColor(getResources().getColor(R.color.gray_2));
            bottom_verify_way.setBackgroundColor(getResources().getColor(R.color.white));
        }
        //按钮
        refreshNextButtonStatus();
    }
    @Override
    protected void initRequest() {
        // These requesters are used by the listeners set up in initEvent; onDestroy cancels the
        // person and verify-code requesters.
        personRequester = new PersonRequester();
        globalConfigRequester = new GlobalConfigRequester();
        verifyCodeRequester = new VerifyCodeRequester();
        //微信登录
        rq_loginByWx = new JsonRequestProxy(getActivity(),
                PersonUrl.loginByWx());
        rq_loginByWx.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // A result of "success" carries the token and a serialized Person under "data".
                if ("success".equals(mDataParser.getValue(result, "result", String.class))) {//判断返回的数据是否为成功
                    String token = mDataParser.getValue(result, "token", String.class);
                    Person person = mDataParser.parseObject(mDataParser.getValue(result, "data", String.class), Person.class);
                    loginSuccessByWx(person,token);
                } else if ("EPB0001".equals(mDataParser.getValue(result, "errorcode", String.class))) {
                    Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                    intent.putExtra("is_from_login_wx", true);
                    intent.putExtra("thridInfo", thridInfo);
                    startActivity(intent);
                }
            }

            // Left empty; onResult handles the reply.
            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),
                        TextUtils.isEmpty(error) ? "登录失败，请检查网络！"
                                : error);
            }

            @Override
            public void onResponseLocal(String local) {

            }
        });

        //验证码登录
        rq_loginByVerifyCode = new JsonRequestProxy(getActivity(), PersonUrl.loginByVerifyCodeV2());
        rq_loginByVerifyCode.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // The errorcode is tested before "result", so "EDOC0024" goes to the reset screen
                // whatever result says.
                String errorCode = mDataParser.getValue(result, "errorcode", String.class);
                // For "EDOC0024", the parsed person and token are stashed in successPerson and
                // successToken, and ResetPwdActivity starts for a result with the phone, code and
                // isLogin true. Login finishes in onActivityResult only if it returns RESULT_OK.
                if ("EDOC0024".equals(errorCode)){
                    successPerson = new Person();
                    Person person = mDataParser.parseObject(mDataParser.getValue(result, "data", String.class), Person.class);
                    successPerson = person;
                    successToken = mDataParser.getValue(result,"token",String.class);
                    Intent intent = new Intent(getActivity(), ResetPwdActivity.class);
                    intent.putExtra("phonenum", etUserPhone.getText().toString().trim());
                    intent.putExtra("yzm", verifyCode.getText().toString());
                    intent.putExtra("isLogin", true);
                    startActivityForResult(intent, SET_NEW_PASSWORD);
                }else if ("success".equals(mDataParser.getValue(result, "result", String.class))) {//判断返回的数据是否为成功
                    String token = mDataParser.getValue(result, "token", String.class);
                    Person person = mDataParser.parseObject(mDataParser.getValue(result, "data", String.class), Person.class);
                    loginSuccess(person,token);
                } else if ("EPB0001".equals(errorCode)) {
                    Intent intent = new Intent(getActivity(), FirstLoginSetActivity.class);
                    intent.putExtra("mobilephone", etUserPhone.getText().toString());
                    startActivity(intent);
                }else{
                    // Any other reply shows the server's "message", or the generic text if it is
                    // empty.
                    String message = mDataParser.getValue(result, "message", String.class);
                    ToastFactory.showToast(getActivity(),
                            TextUtils.isEmpty(message) ? "登录失败，请检查网络！"
                                    : message);
                }
            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),
                        TextUtils.isEmpty(error) ? "登录失败，请检查网络！"
                                : error);
            }

            @Override
            public void onResponseLocal(String local) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        // The Timer is not cancelled here; removing the pending messages and nulling the handler
        // stops screen updates, while sendCountdown keeps falling for the next instance.
        super.onDestroy();
        if (personRequester != null) {
            personRequester.cancelAllRequest();
        }
        if (verifyCodeRequester != null) {
            verifyCodeRequester.cancelAllRequest();
        }
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH_COUNTDOWN);
            handler = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //返回时广播登录失败
        sendBroadcast(new Intent("action_login_fail"));
    }
    /**
     * 禁止发送按钮seconds秒
     *
     * @param seconds
     */
    private void disableSendButton(int seconds) {
        // Cancels any running timer and starts a new one with zero delay and a 1000 ms period. For
        // 60, the ticks post counts 59 down to 0; at 0 the button unlocks for an 11-character
        // phone; the 61st tick reaches -1 and cancels the timer. A value of 0 or less just stops
        // any countdown.
        sendCountdown = seconds;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (sendCountdown > 0) {
            if (countDownTimer == null) {
                countDownTimer = new Timer();
            }
            countDownTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's thread, so the redraw goes through the handler rather
                    // than touching views here.
                    sendCountdown--;
                    // A count of -1 looks the same as 0 to refreshSendButtonStatus, since it only
                    // tests for > 0.
                    if (sendCountdown < 0) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    } else {
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_REFRESH_COUNTDOWN);
                        }
                    }
                }
            }, 0, 1000);
        }
    }
    private JsonRequestProxy rq_loginByVerifyCode;
    /**
     * Sends the phone and code as typed, plus a fixed sourceData of 3, to the code-login endpoint;
     * rq_loginByVerifyCode's listener in initRequest handles the reply.
     */
    private void loginByVerifyCode() {
        if (verifyInput()) {
            showProgressDialog("登录中...");
            JSONObject object = new JSONObject();
            try {
                object.put("mobilephone", etUserPhone.getText().toString());
                object.put("code", verifyCode.getText().toString());
                object.put("sourceData",3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            rq_loginByVerifyCode.post(object);

        }
    }
    private void loginByPassword() {
        if (verifyInput()) {
            showProgressDialog("登录中...");
            // Unlike code login, phone and password are trimmed before they go to
            // PersonRequester.login.
            personRequester.login(etUserPhone.getText().toString().trim(), password
                            .getText().toString().trim(),
                    new OnLoginListener() {

                        @Override
                        public void onLoginSuccess(Person person,
                                                   String userPhone, String token) {
                            hideProgressDialog();
                            loginSuccess(person, token);
                        }

                        @Override
                        public void onLoginFail(Exception e) {
                            hideProgressDialog();
                            ToastFactory.showToast(getActivity(),
                                    TextUtils.isEmpty(e.getMessage()) ? "登录失败，请检查网络！"
                                            : e.getMessage());
                        }

                    });
        }
    }
    /**
     * Used by both login modes. The phone must match "[1]\d{10}": exactly 11 digits starting with
     * 1, so a 10-digit entry or one starting with 2 is rejected with its own toast.
     */
    private boolean verifyInput() {
        if (TextUtils.isEmpty(etUserPhone.getText().toString().trim())) {
            Toast.makeText(getActivity(), "账号不能为空!", Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (!Boolean.valueOf(etUserPhone.getText().toString().trim()
                .matches("[1]\\d{10}"))) {
            Toast.makeText(getActivity(), "请输入正确的手机号码!", Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        // Only the field for the active mode must be non-empty after trimming.
        if(nowLoginActivity == ACTIVITY_VERIFY){
            if (TextUtils.isEmpty(verifyCode.getText().toString().trim())) {
                Toast.makeText(getActivity(), "请输入验证码!", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        }else if(nowLoginActivity == ACTIVITY_PASSWORD){
            if (TextUtils.isEmpty(password.getText().toString().trim())) {
                Toast.makeText(getActivity(), "请输入密码!", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        }
        return true;
    }
    private boolean verifyPhoneInput() {
        // Checks only for an empty string; spaces or short numbers pass here.
        if (etUserPhone.getText().toString().equals("")) {
            Toast.makeText(VerifyCodeLoginActivity.this,
                    "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    private Person successPerson;
    private String successToken;
    /**
     * Requires a non-null person, since getPicPath and getPersonName are called on it. Stores the
     * phone and, keyed by that phone, the avatar path and name that refreshSendButtonStatus reads
     * back. apply writes them asynchronously before the session is handed over.
     */
    private void loginSuccess(Person person, String token) {
        hideProgressDialog();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userPhone", etUserPhone.getText()
                .toString());
        editor.putString(etUserPhone.getText()
                .toString(),person.getPicPath());
        editor.putString(etUserPhone.getText()
                .toString() + "Name", person.getPersonName());
        editor.apply();
        LogoutLoginProcessor.loginFromNetwork(this,token,person);
        sendBroadcast(new Intent("action_login_success"));
        finish();
    }

    /**
     * Skips the preference cache, because the phone field may not belong to the WeChat account.
     */
    private void loginSuccessByWx(Person person, String token) {
        hideProgressDialog();
        LogoutLoginProcessor.loginFromNetwork(this,token,person);
        sendBroadcast(new Intent("action_login_success"));
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves successPerson and successToken stashed and keeps the user on
        // this screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SET_NEW_PASSWORD:
                    loginSuccess(successPerson, successToken);
                    break;
            }
        }
    }

    /**
     * The progress dialog stays up until an authListener error or cancel, or the rq_loginByWx
     * reply, hides it.
     */
    private void loginByWx(){
        showProgressDialog("请稍等");
        UMShareAPI.get(this).getPlatformInfo(VerifyCodeLoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
    }
    /**
     * Built in onComplete and read by the rq_loginByWx listener when the phone binding screen is
     * opened.
     */
    private ThridInfo thridInfo;
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
        /**
         * @desc 授权成功
         * @param data：返回授权数据
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The "openid" value from the profile map is the id posted to the server and stored in
            // thridInfo.
            String unionid = data.get("openid");
            String gender = data.get("gender");
            String headImgUrl = data.get("profile_image_url");
            String screen_name = data.get("name");
            // Falls back to "男" when StringUtil.isNull reports the gender as missing.
            String userGender = StringUtil.isNull(gender)?"男":gender;
            thridInfo = new ThridInfo();
            thridInfo.setAppType("1");
            thridInfo.setOpenId(unionid);
            thridInfo.setSex(userGender);
            thridInfo.setHeadImgUrl(headImgUrl);
            thridInfo.setNickName(screen_name);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("openId", unionid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The progress dialog from loginByWx stays up until rq_loginByWx's listener hides it.
            rq_loginByWx.post(jsonObject);
        }
        /**
         * @desc 授权错误
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Closes the progress dialog opened by loginByWx, since no server request follows.
            hideProgressDialog();
            Toast.makeText( VerifyCodeLoginActivity.this, "微信登录失败"+t.getMessage(), Toast.LENGTH_LONG).show();
        }
        /**
         * @desc 授权取消
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // A cancelled authorization also clears the progress dialog, and no request is sent.
            hideProgressDialog();
            Toast.makeText( VerifyCodeLoginActivity.this, "取消微信登录", Toast.LENGTH_LONG).show();
        }
    };
}

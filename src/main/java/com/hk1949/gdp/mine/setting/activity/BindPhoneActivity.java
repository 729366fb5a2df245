/*
 * Binds a mobile number using a verification code, in a mode chosen by the IS_FROM_LOGIN_WX extra.
 * In the default mode the bind button first checks the code with VerifyCodeRequester and, on
 * success, posts the number to the update-bind endpoint; a success result logs the user out of the
 * app. In the third-party login mode it instead posts the number, the code and the ThridInfo from
 * the intent to the verify-code login endpoint, then routes by the reply. A resend countdown kept
 * in static fields is driven by a Timer thread that posts ticks to a static Handler.
 */
package com.hk1949.gdp.mine.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.business.request.VerifyCodeRequester;
import com.hk1949.gdp.account.business.response.OnSendVerifyCodeListener;
import com.hk1949.gdp.account.business.response.OnVerifyListener;
import com.hk1949.gdp.account.data.model.ThridInfo;
import com.hk1949.gdp.account.data.model.VerifyCode;
import com.hk1949.gdp.account.data.net.PersonUrl;
import com.hk1949.gdp.account.ui.activity.ServiceProActivity;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends NewBaseActivity {
    private static final int SEND_INTERVAL = 60;  // 发送间隔，60秒
    private static final int MSG_REFRESH_COUNTDOWN = 10000;  // 刷新发送按钮状态
    /**
     * Static, so a countdown started on one instance of this screen is still in effect when the
     * screen is opened again. After the timer's last tick it rests at -1.
     */
    private static int sendCountdown = 0;  //倒计时剩余时间
    /**
     * Only one Timer is current at a time: disableSendButton cancels the previous one, and each
     * task returns early once its own timer is no longer the current one.
     */
    private static Timer countDownTimer = null;
    /**
     * Shared target for timer ticks. Each onCreate replaces it with a handler that refreshes the
     * newest instance's views.
     */
    private static Handler handler = null;
    /**
     * Records which handler this instance installed, so onDestroy can tell whether a newer
     * instance has since replaced it.
     */
    private Handler ownHandler;
    public static final String IS_FROM_LOGIN_WX = "is_from_login_wx";

    private CommonTitle commonTitle;
    private EditText etMobilePhone;
    private EditText etVerifyCode;
    private TextView tvGetVerifyCode;
    private TextView tvUsageProtocol;
    private Button btnBindPhone;

    private VerifyCodeRequester verifyCodeRequester;
    private ThridInfo thridInfo;
    private boolean isFromLoginWx;
    private JsonRequestProxy rq_updateBindPhone; // 修改绑定手机号
    private JsonRequestProxy rq_loginByVerifyV2;  //微信登录
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        // Defaults to false, so without the extra the screen runs in the plain rebind mode.
        isFromLoginWx=getIntent().getBooleanExtra(IS_FROM_LOGIN_WX,false);
        initView();
        // thridInfo is read only in this mode, and the login request body calls its getters. A
        // caller that sets the flag must therefore also pass a "thridInfo" extra.
        if (isFromLoginWx){
            thridInfo = (ThridInfo) getIntent().getSerializableExtra("thridInfo");
            btnBindPhone.setText("下一步");
        }
        initValue();
        initEvent();
        initRequest();

        // These run after initView and initEvent so that both buttons match the current input and
        // any countdown left from an earlier instance before the first tick arrives.
        changeBtnStatus();
        refreshSendButtonStatus();
        // From here on, ticks from a countdown that is still running, even one started by a
        // previous instance, refresh this instance's views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (MSG_REFRESH_COUNTDOWN == msg.what) {
                    refreshSendButtonStatus();
                }
            }
        };
        ownHandler = handler;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        etMobilePhone = (EditText)findViewById(R.id.et_mobile_phone);
        etVerifyCode = (EditText)findViewById(R.id.et_verify_code);
        tvGetVerifyCode = (TextView)findViewById(R.id.tv_get_verify_code);
        tvUsageProtocol = (TextView)findViewById(R.id.tv_usage_protocol);
        btnBindPhone = (Button)findViewById(R.id.btn_bind_phone);
    }

    @Override
    protected void initValue() {
        tvUsageProtocol.setText(Html.fromHtml("温馨提示：点击绑定表示您已同意<font color = '#1B82D2'>《软件使用和服务协议》</font>"));

    }

    @Override
    protected void initEvent() {

        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);

        tvGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty number is rejected here; the 11-character rule is enforced by
                // refreshSendButtonStatus, which keeps this button disabled otherwise.
                if (verifyPhoneInput()) {
                    showProgressDialog("发送验证码...");
                    // The countdown starts only in the success callback, so a failed send leaves
                    // the button available for an immediate retry.
                    verifyCodeRequester.sendForgetPasswordVerifyCode(etMobilePhone.getText().toString(), "7", new OnSendVerifyCodeListener() {
                        @Override
                        public void onSendVerifyCodeSuccess() {
                            hideProgressDialog();
                            Toast.makeText(BindPhoneActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                            disableSendButton(SEND_INTERVAL);
                        }

                        @Override
                        public void onSendVerifyCodeFail(Exception e) {
                            hideProgressDialog();
                            // A fixed fallback text is shown when the exception carries no
                            // message.
                            Toast.makeText(BindPhoneActivity.this, TextUtils.isEmpty(e.getMessage()) ? "登录失败，请检查网络！" : e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        etMobilePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the phone number re-evaluates both buttons, because the resend button
                // and the bind button each depend on its length.
                refreshSendButtonStatus();
                changeBtnStatus();
            }
        });

        etVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changeBtnStatus();
            }
        });

        btnBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In login mode the code goes straight into the login request body, and the
                // separate verify step used by the rebind path is skipped.
                if (isFromLoginWx){
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("mobilephone", etMobilePhone.getText().toString());
                        jo.put("code", etVerifyCode.getText().toString());
                        jo.put("sourceData", 3);

                        JSONObject thridInfojo = new JSONObject();
                        thridInfojo.put("appType",thridInfo.getAppType());
                        thridInfojo.put("openId",thridInfo.getOpenId());
                        thridInfojo.put("headImgUrl",thridInfo.getHeadImgUrl());
                        thridInfojo.put("nickName",thridInfo.getNickName());
                        thridInfojo.put("sex",thridInfo.getSex());
                        jo.put("thridInfo",thridInfojo);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The dialog is closed in onResult or onResponseError of the login listener.
                    showProgressDialog("请稍等");
                    rq_loginByVerifyV2.post(jo);
                }else {
                    requestConfirmVerifyCode();
                }
            }
        });

        tvUsageProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BindPhoneActivity.this, ServiceProActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void initRequest() {
        verifyCodeRequester = new VerifyCodeRequester();
        //登录请求
        rq_loginByVerifyV2 = new JsonRequestProxy(getActivity(), PersonUrl.loginByVerifyCodeV2());
        rq_loginByVerifyV2.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String action) {
            }

            @Override
            public void onResponseError(String action) {
                hideProgressDialog();
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // 返回success则登录成功，返回EPB0001则跳转首次登录设置页
                String resultCode =  mDataParser.getValue(result, "result", String.class);
                if ("success".equals(resultCode)) {
                    // On success, the token and the Person parsed from "data" are handed to
                    // VerifyCodeLoginActivity with login_success set to true.
                    String token = mDataParser.getValue(result, "token", String.class);

                    String personStr = mDataParser.getValue(result, "data", String.class);
                    Person person = mDataParser.parseObject(personStr, Person.class);
                    Intent intent = new Intent(getActivity(),VerifyCodeLoginActivity.class);
                    intent.putExtra("login_success",true);
                    intent.putExtra("token",token);
                    intent.putExtra("person",person);
                    startActivity(intent);
                } else {
                    // 请输入初始密码
                    String errocode=mDataParser.getValue(result,"errorcode",String.class);
                    if("EPB0001".equals(errocode)){
                        Intent intent = new Intent(getActivity(), FirstLoginSetActivity.class);
                        // The first-login setup screen receives the same third-party info and the
                        // number typed here.
                        intent.putExtra("thridInfo",thridInfo);
                        intent.putExtra("mobilephone",etMobilePhone.getText().toString());
                        startActivity(intent);
                    } else {
                        // Any other failure shows the server's message, or a fixed text when that
                        // message is missing.
                        String message = mDataParser.getValue(result, "message", String.class);
                        Toast.makeText(BindPhoneActivity.this, StringUtil.isNull(message) ? "登录失败，请重试" : message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onResponseLocal(String action) {

            }
        });
        // 修改手机号码（绑定手机号）
        rq_updateBindPhone = new JsonRequestProxy(getActivity(), PersonUrl.updateBindPhone(mUserManager.getToken(getActivity())));
        rq_updateBindPhone.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String action) {

            }

            @Override
            public void onResponseError(String action) {
                hideProgressDialog();
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                String resultCode =  mDataParser.getValue(result, "result", String.class);
                if ("success".equals(resultCode)) {
                    // A successful rebind ends the current session through logoutFromApp, so the
                    // user has to sign in again with the new number, as the toast says.
                    BaseApplication.getInstance().logoutFromApp();
                    Toast.makeText(BindPhoneActivity.this, "修改手机绑定成功，请使用新手机号码登录", Toast.LENGTH_SHORT).show();
                } else {
                    String message = mDataParser.getValue(result, "message", String.class);
                    Toast.makeText(BindPhoneActivity.this, StringUtil.isNull(message) ? "修改手机绑定失败，请重试" : message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseLocal(String action) {

            }
        });
    }

    /**
     * Checks the typed code against the typed number first; only onVerifySuccess sends the update,
     * so the rebind request is never posted after a failed check.
     */
    private void requestConfirmVerifyCode() {
        showProgressDialog("加载中");
        VerifyCode verifyCode = new VerifyCode();
        verifyCode.setMobilephone(etMobilePhone.getText().toString());
        verifyCode.setVerifyCode(etVerifyCode.getText().toString());
        verifyCodeRequester.verify(verifyCode, new OnVerifyListener() {
            @Override
            public void onVerifySuccess() {
                hideProgressDialog();
                rqUpdateBindPhone();
            }

            @Override
            public void onVerifyFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Sends the new number with the current user's id. The endpoint URL already carries the token
     * read in initRequest.
     */
    private void rqUpdateBindPhone(){
        JSONObject jo = new JSONObject();
        try {
            jo.put("mobilephone",etMobilePhone.getText().toString());
            jo.put("personIdNo", mUserManager.getPersonId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_updateBindPhone.post(jo);
    }


    /**
     * 刷新发送验证码按钮状态
     */
    private void refreshSendButtonStatus() {
        // While counting, the button stays disabled and shows the seconds left, for example 42
        // followed by the resend text. Once the count reaches 0 or -1, the button is enabled only
        // for an 11-character number, so a 10-digit entry keeps it off.
        if (sendCountdown > 0) {
            tvGetVerifyCode.setEnabled(false);
            tvGetVerifyCode.setText(sendCountdown + "秒后重发");
        } else {
            tvGetVerifyCode.setText("获取验证码");
            tvGetVerifyCode.setEnabled(etMobilePhone.getText().toString().length() == 11);
        }
    }
    /**
     * Only the empty case is checked; there is no format check here.
     */
    private boolean verifyPhoneInput(){
        if(etMobilePhone.getText().toString().equals("")){
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * 根据条件变化绑定按钮状态
     */
    private void changeBtnStatus() {
        // Requires exactly 11 characters of phone and a non-empty code. For example, an 11-digit
        // number with code "1234" enables the button, while a 10-digit number does not.
        btnBindPhone.setEnabled((etMobilePhone.getText().toString().length() == 11) && (etVerifyCode.getText().toString().length() != 0));
    }
    /**
     * 禁用发送验证码按钮
     *
     * @param interval 发送验证码按钮不可操作的秒数
     */
    private void disableSendButton(int interval) {
        // The class lock makes resetting the count and swapping timers atomic with respect to any
        // tick running on the Timer thread.
        synchronized (BindPhoneActivity.class) {
        sendCountdown = interval;
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (sendCountdown > 0) {
            if (null == countDownTimer) countDownTimer = new Timer();
            // Captured so that a tick from a cancelled timer, which may already be waiting on the
            // lock, returns without touching the new countdown.
            final Timer timer = countDownTimer;
            // A delay of 0 makes the first tick run at once. With an interval of 60 the count
            // drops to 59 immediately and then by one each second, reaching 0 on tick 60; tick 61
            // sets it to -1 and cancels the timer.
            countDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (BindPhoneActivity.class) {
                    if (timer != countDownTimer) return;
                    --sendCountdown;
                    if (sendCountdown < 0) {  //小于0，停止倒计时
                        countDownTimer.cancel();
                        countDownTimer = null;
                    } else {
                        // Ticks reach the views through the handler's thread rather than the Timer
                        // thread. With no handler installed, the count still runs down without any
                        // view update.
                        if (null != handler) {
                            handler.sendEmptyMessage(MSG_REFRESH_COUNTDOWN);
                        }
                    }
                    }
                }
            }, 0, 1000);  //每隔1秒更新UI
        }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending verify-code requests are cancelled as the screen is destroyed.
        if (null!= verifyCodeRequester)
            verifyCodeRequester.cancelAllRequest();
        synchronized (BindPhoneActivity.class) {
            // Only this screen's own handler is released; a newer screen may have replaced it.
            if (null != handler && handler == ownHandler) {
                handler.removeCallbacksAndMessages(null);
                // Only the handler is cleared; the static countdown keeps running, so reopening
                // the screen within the interval resumes the display.
                handler = null;
            }
        }
    }
}

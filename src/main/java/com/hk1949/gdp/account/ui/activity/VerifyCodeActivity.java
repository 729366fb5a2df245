/*
 * First step of password recovery. The user enters a phone number, requests an SMS code and types
 * it in; once VerifyCodeRequester accepts the code, ResetPwdActivity opens with the number and
 * code as extras. A 60-second resend cooldown lives in static fields, so it keeps counting across
 * activity instances. A Timer thread decrements it and posts to a Handler so the button text
 * changes on the main thread. Text watchers recompute both buttons' enabled state after every
 * edit.
 */
package com.hk1949.gdp.account.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.business.request.VerifyCodeRequester;
import com.hk1949.gdp.account.business.response.OnSendVerifyCodeListener;
import com.hk1949.gdp.account.business.response.OnVerifyListener;
import com.hk1949.gdp.account.data.model.VerifyCode;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码Activity
 */
public class VerifyCodeActivity extends NewBaseActivity {

    /**
     * 控件
     */
    private Button sendVerifyCode;//发送验证码
    private Button next;//下一步
    private EditText phoneNumber;//手机号
    private EditText verifyCode;//验证码
    private CommonTitle title;//头部布局

    /**
     * 业务Requester
     */
    private VerifyCodeRequester verifyCodeRequester = new VerifyCodeRequester();

    /**
     * 发送验证码间隔
     */
    private static final int SEND_INTERVAL = 60;
    /**
     * 还剩几秒可以发送验证码
     */
    private static int sendCountdown;
    /**
     * 发送验证码倒计时
     */
    private static Timer countDownTimer;
    /**
     * Handler用来刷新界面...
     */
    private static Handler handler;
    /**
     * 消息：刷新发送验证码倒计时
     */
    private static final int MSG_REFRESH_COUNTDOWN = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        initView();
        initValue();
        initEvent();
        initRequest();
        // These calls read the static countdown, so a screen reopened during a cooldown shows the
        // remaining seconds at once instead of an enabled button.
        refreshSendButtonStatus();
        refreshNextButtonStatus();
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so handleMessage may touch views. Ticks that arrive while it is null only
        // advance the counter.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (MSG_REFRESH_COUNTDOWN == msg.what) {
                    refreshSendButtonStatus();
                }
            }
        };
    }

    /**
     * 刷新下一步按钮状态
     */
    private void refreshNextButtonStatus() {
        // Next needs exactly 11 characters in the phone field and a non-empty code. A 10-digit
        // number keeps it disabled whatever the code field holds.
        next.setEnabled(phoneNumber.getText().toString().length() == 11 &&
                verifyCode.getText().toString().length() != 0);
    }

    /**
     * 刷新发送验证码按钮的状态
     */
    private void refreshSendButtonStatus() {
        // While the cooldown is positive the button stays locked and shows the seconds left. At 0
        // or below it re-enables only for an 11-character phone number.
        if (0 < sendCountdown) {
            sendVerifyCode.setEnabled(false);
            sendVerifyCode.setText(sendCountdown + "秒后重发");
        } else {
            sendVerifyCode.setEnabled(phoneNumber.getText().toString().length() == 11);
            sendVerifyCode.setText("获取验证码");
        }
    }

    @Override
    protected void initView() {
        title = (CommonTitle)findViewById(R.id.ct_title);
        phoneNumber = (EditText)findViewById(R.id.phone_number);
        verifyCode = (EditText)findViewById(R.id.verify_code);
        sendVerifyCode = (Button)findViewById(R.id.send_verifycode);
        next = (Button)findViewById(R.id.next);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        sendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyPhoneInput()) {
                    showProgressDialog("发送验证码...");
                    final String phone = phoneNumber.getText().toString();
                    // The type "3" sent here must match the type set on the VerifyCode in the
                    // next-button handler.
                    verifyCodeRequester.sendForgetPasswordVerifyCode(phone, "3", new OnSendVerifyCodeListener() {
                        @Override
                        public void onSendVerifyCodeSuccess() {
                            hideProgressDialog();
                            Toast.makeText(VerifyCodeActivity.this, "验证码已发送至手机\n" + phone, Toast.LENGTH_SHORT).show();
                            // The cooldown starts only after the send succeeds; a failure leaves
                            // the button usable straight away.
                            disableSendButton(SEND_INTERVAL);
                        }

                        @Override
                        public void onSendVerifyCodeFail(Exception e) {
                            hideProgressDialog();
                            Toast.makeText(VerifyCodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyAllInput()) {
                    showProgressDialog("验证中...");
                    VerifyCode code = new VerifyCode();
                    code.setMobilephone(phoneNumber.getText().toString());
                    code.setVerifyCode(verifyCode.getText().toString());
                    code.setType("3");

                    verifyCodeRequester.verify(code, new OnVerifyListener() {
                        @Override
                        public void onVerifySuccess() {
                            hideProgressDialog();
                            // The extras are read from the fields when the callback runs, and
                            // their keys must match what ResetPwdActivity reads.
                            Intent intent=new Intent(VerifyCodeActivity.this,ResetPwdActivity.class);
                            intent.putExtra("phonenum",phoneNumber.getText().toString());
                            intent.putExtra("yzm",verifyCode.getText().toString());
                            startActivity(intent);
                        }

                        @Override
                        public void onVerifyFail(Exception e) {
                            hideProgressDialog();
                            Toast.makeText(VerifyCodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
        verifyCode.addTextChangedListener(new TextWatcher() {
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
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshSendButtonStatus();
                refreshNextButtonStatus();
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    @Override
    protected void onDestroy() {
        // Clearing the static handler stops the still-running timer from posting to this destroyed
        // screen. The timer keeps ticking, so a new instance's handler picks up the remaining
        // seconds.
        handler = null;
        super.onDestroy();
    }

    /**
     * 停用发送验证码按钮
     * @param seconds 还剩多少秒可以发送验证码
     */
    private void disableSendButton(int seconds) {
        // Any earlier timer is cancelled first, so a second send does not leave two timers
        // decrementing the same counter. The first tick fires at once (delay 0): with 60 the
        // button reads 59 immediately, reaches 0 after about a minute and re-enables on that
        // message. The next tick takes the count to -1 and cancels the timer without posting.
        sendCountdown = seconds;
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (0 < sendCountdown) {
            if (null == countDownTimer) {
                countDownTimer = new Timer();
            }
            countDownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendCountdown--;
                    if (0 > sendCountdown) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    } else if (null != handler){
                        handler.sendEmptyMessage(MSG_REFRESH_COUNTDOWN);
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * 校验输入的手机号
     * @return 手机号的校验结果，true表示填写正确，false表示填写错误
     */
    private boolean verifyPhoneInput() {
        // Only emptiness is checked here; the 11-character rule applies only through the send
        // button's enabled state.
        if (phoneNumber.getText().toString().equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 校验输入的手机号和验证码
     * @return true：填写正确，false：填写错误
     */
    private boolean verifyAllInput() {
        // Fields are checked in order, so when both are empty only the phone-number toast appears.
        if (phoneNumber.getText().toString().equals("")) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (verifyCode.getText().toString().equals("")) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }
}

/*
 * Phone-verification step of adding a bank card. initView shows the masked number taken from the
 * PHONE extra. Tapping the code button starts a java.util.Timer that posts message 291 to mhandler
 * once a second, while a background thread posts the code request through rq_code, whose listener
 * reports the result in toasts. The handler and onClick share TIMECOUNT and time: the handler
 * counts down on the button and cancels the timer at zero, and onDestroy cancels it too. Next
 * requires a non-empty code and hands the phone and code to ReChargeActivity.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机校验
 */
public class AddCardThreeActivity extends BaseActivity implements View.OnClickListener {
    private EditText etCode;
    private Button btnNext,btnCode;
    private TextView tvPhone;
    /**
     * Seconds left on the resend countdown; the handler decrements it on each tick and puts it
     * back to 60 once it reaches zero.
     */
    private int TIMECOUNT = 60;
    /**
     * Static, so each new onCreate replaces it. The timer task reaches it from the timer's own
     * thread, and the Handler runs the work on the thread that created it.
     */
    private static Handler mhandler;
    /**
     * A new Timer is made for each code-button tap; the handler cancels it at the end of the
     * countdown, and so does onDestroy.
     */
    private Timer time;
    private JsonRequestProxy rq_code;
    private UserManager mUserManager;
    private String strPhone;
    private TimerCount timerCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card_three);
        mUserManager=UserManager.getInstance();
        timerCount=new TimerCount(60000,1000);
        initView();
        initRQs();
        setListeners();


        mhandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 291) {
                    // The label shows the value before the decrement: the first tick reads 60 and
                    // leaves 59. On the tick that reads 1 the count hits 0, so the else branch
                    // stops the timer and replaces that label at once.
                    btnCode.setText(String.valueOf(TIMECOUNT--) + "秒后重发");
                    if (TIMECOUNT > 0) {
                        btnCode.setEnabled(false);
                    } else {
                        time.cancel();
                        TIMECOUNT = 60;
                        btnCode.setEnabled(true);
                        btnCode.setText("获取验证码");
                    }
                }
            }
        };
    }


    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("添加银行卡");
        etCode=(EditText)findViewById(R.id.et_code);
        btnNext=(Button)findViewById(R.id.btn_next);
        btnCode=(Button)findViewById(R.id.btn_code);
        tvPhone=(TextView)findViewById(R.id.tv_phone);

        btnNext.setBackgroundDrawable(DrawableFactory.makeReserveBackground(-1,getResources().getColor(R.color.blue_1)));
        btnNext.setTextColor(DrawableFactory.makeColorStateList(getResources().getColor(R.color.blue_1),-1));
        strPhone=mUserManager.getMobilePhone();
        // This replaces the UserManager value read just above; without a PHONE extra strPhone is
        // null and the prompt keeps its layout text.
        strPhone=getIntent().getStringExtra("PHONE");
        if (!StringUtil.isEmpty(strPhone)) {
            tvPhone.setText("请输入手机" + StringUtil.getHidenPhoneNumber(strPhone) + "收到的短信校验码");
        }
    }

    private void initRQs() {
        rq_code = new JsonRequestProxy(URL.getCode());
        rq_code.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String json) {
                hideProgressDialog();
                // The code-sent toast appears only when JsonUtil.getSuccess returns non-null;
                // either way the progress dialog is hidden.
                if (JsonUtil.getSuccess(getActivity(), json) != null) {
                    ToastFactory.showToast(getActivity(), "验证码已发送");
                }
            }

            @Override
            public void onResponseSuccess(String json) {

            }

            @Override
            public void onResponseLocal(String json) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),error);
            }
        });
    }

    private void getyanzhengma() {
        rq_code.cancel();
        HashMap<String, String> paramsYz = new HashMap<String, String>();
        paramsYz.put("mobilephone", strPhone);
        paramsYz.put("getType", "5");

        rq_code.post(paramsYz);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_code:
                // A delay of 0 makes the first tick immediate, so the button is disabled right
                // away and the 60 ticks span about 59 seconds.
                time = new Timer();
                time.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mhandler.sendEmptyMessage(291);
                    }
                }, 0, 1000);

                // The send runs on its own thread; it posts strPhone, or the account's phone from
                // UserManager when no phone was passed in.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendVerifyRq();
                    }
                }).start();

                break;
            case R.id.btn_next:
                String sYZM=etCode.getText().toString().trim();
                if (StringUtil.isEmpty(sYZM)){
                    ToastFactory.showToast(getActivity(),"验证码不能为空!");
                    return;
                }

                // Calling finish() after startActivity drops this screen, so Back from
                // ReChargeActivity does not return to it.
                Intent intent = new Intent(getActivity(), ReChargeActivity.class);
                intent.putExtra("phonenum",strPhone);
                intent.putExtra("yzm",sYZM);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so no more 291 messages reach the handler after the screen is
        // gone.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    private void setListeners() {
        btnCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    private void sendVerifyRq() {
        // Any request still pending on rq_code is cancelled before the new post.
        rq_code.cancel();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobilephone", StringUtil.isEmpty(strPhone) ? mUserManager.getMobilePhone() : strPhone);
        params.put("getType", "5");
        rq_code.post(params);

    }

    /**
     * Alternative countdown on the button using CountDownTimer; onTick shows whole seconds by
     * integer division, so 4500 ms left reads 4.
     */
    class TimerCount extends CountDownTimer {

        public TimerCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnCode.setText("重新获取验证码");
            btnCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnCode.setClickable(false);
            btnCode.setText(millisUntilFinished / 1000 + "秒后重新发送");

        }
    }
}

/*
 * Runs the registration screen in two steps. The verify button checks the phone format and posts
 * the phone to URL.getCode(). A successful reply sets hasGetCode and starts a one-second Timer
 * whose ticks go to the Handler, which counts the button down and re-enables it. The register
 * button runs vertifyInfo and posts phone, password and code to URL.register(); success opens
 * VerifyCodeLoginActivity with the phone and password as extras. Each request shows a progress
 * dialog that its success and error handlers hide, and onDestroy stops the timer and drops queued
 * ticks.
 */
package com.hk1949.gdp.account.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ToastUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private Button btnVertify, btnRegister;
    /**
     * Countdown timer, created anew on each successful code request. It is null until then, which
     * is why onDestroy checks it.
     */
    private Timer time;
    /**
     * Seconds left in the countdown. The handler displays the value and then decrements it, and
     * resets it to 60 when it runs out.
     */
    private int TIMECOUNT = 60;
    /**
     * Created on the UI thread in onCreate, so messages posted from the Timer's background thread
     * are handled on the UI thread, where the button can safely be changed.
     */
    private Handler mHandler;
    private EditText etPhone, etInputVertify, etpwd, etConfirmpwd;
    private CheckBox cb;
    private JsonRequestProxy rq_verify;
    private JsonRequestProxy rq_register;
    private JsonRequestProxy rq_confirm;
    private TextView tvRule;

    /**
     * Set once a code has been sent successfully. vertifyInfo refuses to register while it is false.
     */
    private boolean hasGetCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // The request proxies are set up before the click listeners, so a click always finds them.
        // mHandler is created last, which works because it is only used after a code response
        // arrives.
        initRQs();
        initRQRegister();
        setListener();
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // 291: 重发倒计时
                if (msg.what == 291) {
                    // The text shows the value before the decrement, so ticks display 60, 59 and
                    // so on down to 1. On the tick that displays 1 the count becomes 0, and the
                    // else branch immediately replaces that text with the retry label.
                    btnVertify.setText(String.valueOf(TIMECOUNT--) + "秒后重发");
                    // The button stays disabled while counting. Because the first tick comes with
                    // no delay, the sixtieth tick arrives about 59 seconds after success and
                    // re-enables the button.
                    if (TIMECOUNT > 0) {
                        btnVertify.setEnabled(false);
                    } else {
                        // Cancelling stops further ticks, and resetting TIMECOUNT makes the next
                        // successful request count down from 60 again.
                        time.cancel();
                        TIMECOUNT = 60;
                        btnVertify.setEnabled(true);
                        btnVertify.setText("重新获取验证码");
                    }
                }
            }

        };
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and drops queued ticks before destruction, so handleMessage does not
        // update the views of a destroyed screen.
        if (time != null) {
            time.cancel();
        }
        mHandler.removeMessages(291);
        super.onDestroy();
    }

    private void initView() {
        setTitle("注册");
        setLeftImageButtonListener(finishActivity);
        etPhone = (EditText) findViewById(R.id.lg_et_phone);
        etInputVertify = (EditText) findViewById(R.id.lg_et_inputvertify);
        etpwd = (EditText) findViewById(R.id.lg_et_pwd);
        etConfirmpwd = (EditText) findViewById(R.id.lg_et_confirmpwd);
        tvRule = (TextView) findViewById(R.id.tv_rule);
        btnVertify = (Button) findViewById(R.id.lg_btn_vertify);
        btnRegister = (Button) findViewById(R.id.lg_btn_register);
        cb = (CheckBox) findViewById(R.id.cb);
        // fromHtml colours the agreement name. Tapping the text opens ServiceProActivity on top of
        // this screen.
        tvRule.setText(Html.fromHtml("已阅读并同意<font color = '#49BDCC'>《好心大夫服务协议》</font>"));
        tvRule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, ServiceProActivity.class);
                startActivity(intent);
            }
        });

    }

    private void setListener() {
        btnVertify.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: phone
     * present, code requested, code entered, password and confirmation each 6 to 20 characters,
     * the two equal, agreement checked. The phone is only tested for being empty here.
     */
    private boolean vertifyInfo() {
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            ToastUtil.showToast(getActivity(), "请输入手机号码");
            return false;
        }
        if (!hasGetCode) {
            ToastFactory.showToast(getActivity(), "请先获取验证码");
            return false;
        }
        if (TextUtils.isEmpty(etInputVertify.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请输入验证码");
            return false;
        }
        if (TextUtils.isEmpty(etpwd.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请输入密码");
            return false;
        } else if (!(etpwd.getText().toString().length() >= 6 && etpwd.getText().toString().length() <= 20)) {
            ToastFactory.showToast(getActivity(), "请输入6-20位密码");
            return false;
        }
        if (TextUtils.isEmpty(etConfirmpwd.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请再次输入密码");
            return false;
        } else if (!(etConfirmpwd.getText().toString().length() >= 6 && etConfirmpwd.getText().toString().length() <= 20)) {
            ToastFactory.showToast(getActivity(), "请再次输入6-20位密码");
            return false;
        }

        // The comparison is exact, so passwords that differ only in trailing spaces count as
        // unequal.
        if (!etpwd.getText().toString().equals(etConfirmpwd.getText().toString())) {
            ToastFactory.showToast(getActivity(), "两次输入的密码不一致");
            return false;
        }
        if (!cb.isChecked()) {
            ToastFactory.showToast(getActivity(), "请同意该服务协议");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lg_btn_vertify:
                Logger.e("vertifyInfo", "etInputVertify value" + etInputVertify.getText().toString());
                // 下面验证是否是手机号码

                if (!etPhone.getText().toString().matches("[1]\\d{10}")) {
                    ToastFactory.showToast(getActivity(), "请输入正确的手机号码!");
                    return;
                }
                sendVerifyRq();
                break;
            case R.id.lg_btn_register:
                if (vertifyInfo()) {
                    sendRegisterRq();
                }
                break;
        }
    }

    private void sendRegisterRq() {
        showProgressDialog();
        Map<String, String> map = new HashMap<String, String>();
        // Values are trimmed here, although vertifyInfo measured the untrimmed text.
        String phone = etPhone.getText().toString().trim();
        String pwd = etpwd.getText().toString().trim();
        String verifycode = etInputVertify.getText().toString().trim();
        map.put("mobilephone", phone);
        map.put("password", pwd);
        map.put("code", verifycode);
        rq_register.post(map);
    }

    private void sendVerifyRq() {
        showProgressDialog();
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobilephone", etPhone.getText().toString().trim());
        map.put("getType", "1");
        rq_verify.post(map);
    }

    private void initRQs() {
        rq_verify = new JsonRequestProxy(URL.getCode());
        rq_verify.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String result) {

            }

            @Override
            public void onResponseSuccess(String data) {
                try {
                    // The dialog is hidden before parsing, so the JSONException path also leaves
                    // it closed.
                    hideProgressDialog();
                    JSONObject jsonObj = new JSONObject(data);
                    // Only a result field equal to success counts. Any other reply shows the
                    // server's message, or a default when the message is empty.
                    if ("success".equals(jsonObj.optString("result"))) {
                        // Lets vertifyInfo pass its code-requested check from now on; this class
                        // never sets it back to false.
                        hasGetCode = true;
                        ToastFactory.showToast(getActivity(), "已发送验证码");
                        time = new Timer();
                        // Ticks start at once and repeat every 1000 ms on the Timer's own thread,
                        // so they only post message 291 and leave all view work to mHandler.
                        time.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(291);
                            }
                        }, 0, 1000);
                    } else {
                        String msg = jsonObj.optString("message");
                        ToastFactory.showToast(getActivity(), TextUtils.isEmpty(msg) ? "获取验证码失败" : msg);
                    }
                } catch (JSONException e) {
                    ToastFactory.showToast(getActivity(), "解析错误");
                    e.printStackTrace();
                }

            }

            @Override
            public void onResponseLocal(String data) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                // The proxy's error text is shown as is, and an empty one falls back to a prompt
                // to request the code.
                ToastFactory.showToast(getActivity(), TextUtils.isEmpty(error) ? "请获取验证码" : error);
            }
        });
    }

    private void initRQRegister() {
        rq_register = new JsonRequestProxy(URL.register());
        rq_register.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String result) {

            }

            @Override
            public void onResponseSuccess(String data) {

                try {
                    hideProgressDialog();
                    JSONObject jsonObj = new JSONObject(data);
                    // Success opens VerifyCodeLoginActivity with the phone, the untrimmed password
                    // and isFirstRegister set to true. This screen is not finished, so it stays
                    // underneath.
                    if ("success".equals(jsonObj.optString("result"))) {
                        ToastFactory.showToast(getActivity(), "注册成功!");
                        Intent intent = new Intent(getActivity(), VerifyCodeLoginActivity.class);
                        intent.putExtra("mobilephone", etPhone.getText().toString());
                        intent.putExtra("password", etpwd.getText().toString());
                        intent.putExtra("isFirstRegister", true);
                        startActivity(intent);
                    } else {
                        String msg = jsonObj.optString("message");
                        ToastFactory.showToast(getActivity(), TextUtils.isEmpty(msg) ? "注册失败！" : msg);
                    }
                } catch (JSONException e) {
                    hideProgressDialog();
                    ToastFactory.showToast(getActivity(), "解析失败！");
                    e.printStackTrace();

                }

            }

            @Override
            public void onResponseLocal(String data) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                // Falls back to a network hint when the proxy supplies no error text.
                ToastFactory.showToast(getActivity(), TextUtils.isEmpty(error) ? "注册失败，请检查网络！" : error);
            }
        });
    }

}

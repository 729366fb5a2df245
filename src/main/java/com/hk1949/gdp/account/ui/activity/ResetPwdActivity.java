/*
 * Collects a new password twice for a phone number whose SMS code was checked on the previous
 * screen. It validates the pair locally, then posts it with the phone number and code to the reset
 * endpoint. onCreate reads both values from the launching intent and builds the request proxy
 * before wiring the button. A reply whose result is "success" sends the user to the code log-in
 * screen; any other reply shows the server message or a fallback toast.
 */
package com.hk1949.gdp.account.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText newPwd;
    private EditText confirmPwd;
    private Button nextBtn;
    /**
     * Replaced in onCreate by the intent extras "phonenum" and "yzm". getStringExtra returns null
     * when an extra is absent, so this default does not survive a launch that lacks one.
     */
    private String phonenum = "";
    private String code = "";
    private JsonRequestProxy rq_reset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        setTitle("找回密码");
        setLeftImageButtonListener(finishActivity);
        newPwd = (EditText) findViewById(R.id.lg_et_newpwd);
        confirmPwd = (EditText) findViewById(R.id.lg_et_confirmpwd);
        nextBtn = (Button) findViewById(R.id.submitbtn);
        phonenum = getIntent().getStringExtra("phonenum");
        code = getIntent().getStringExtra("yzm");
        // initRQs runs before setListeners so that rq_reset already exists whenever onClick can
        // reach sendReset.
        initRQs();

        setListeners();
    }

    protected void setListeners() {
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submitbtn) {
            if (vertifyInfo()) {
                sendReset();
            }
        }
    }

    /**
     * 校验信息
     */
    private boolean vertifyInfo() {
        // Checks run in a fixed order and stop at the first failure, each showing one toast: new
        // password empty, its length outside 6..20, confirmation empty, its length outside 6..20,
        // then mismatch. For example "abc12" (5 characters) fails the first length check, while
        // "abcdef" and "abcdeg" pass both length checks but fail on equals. Text is compared
        // untrimmed, so spaces count toward the length.
        String NewPwd = newPwd.getText().toString();
        String ConfirmPwd = confirmPwd.getText().toString();
        if (TextUtils.isEmpty(NewPwd)) {
            ToastFactory.showToast(getActivity(), "请输入新密码");
            return false;
        } else {
            if (NewPwd.length() >= 6 && NewPwd.length() <= 20) {
                if (TextUtils.isEmpty(ConfirmPwd)) {
                    ToastFactory.showToast(getActivity(), "请再次输入密码");
                    return false;
                } else {
                    if (ConfirmPwd.length() >= 6 && ConfirmPwd.length() <= 20) {
                        if (!NewPwd.equals(ConfirmPwd)) {
                            ToastFactory.showToast(getActivity(), "两次输入密码不一致");
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        ToastFactory.showToast(getActivity(), "请再次输入6-20位密码");
                        return false;
                    }
                }
            } else {
                ToastFactory.showToast(getActivity(), "请输入6-20位密码");
                return false;
            }
        }
    }

    private void sendReset() {
        // Only the confirmation field is posted. It equals the new password after vertifyInfo, but
        // because of trim() " abcdef " passes validation as 8 characters and is sent as "abcdef".
        String password = confirmPwd.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("mobilephone",phonenum);
        params.put("password", password);
        params.put("code", code);
        rq_reset.post(params);
    }

    private void initRQs() {
        rq_reset = new JsonRequestProxy(URL.resetUserPassword());
        rq_reset.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // optString returns "" for a missing key, so only an exact "success" value
                    // takes the success branch; anything else falls to the message branch.
                    String result = obj.optString("result");
                    if ("success".equals(result)) {
                        ToastFactory.showToast(getActivity(), "密码修改成功！");
                        // Read by VerifyCodeLoginActivity (EDOC0024), which finishes its log-in on
                        // RESULT_OK once this screen is cleared off by its singleTask start below.
                        setResult(RESULT_OK);
                        Intent intent = new Intent(ResetPwdActivity.this, VerifyCodeLoginActivity.class);
                        startActivity(intent);
                    } else {
                        String message = obj.optString("message");
                        ToastFactory.showToast(getActivity(), TextUtils.isEmpty(message) ? "密码修改失败!" : message);
                    }
                } catch (JSONException e) {
                    // Reached when the response body is not valid JSON, because the JSONObject
                    // constructor throws while optString does not.
                    ToastFactory.showToast(getActivity(), "解析错误！");
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError(String error) {
                // Error text is shown as it arrives; the fallback toast appears only when that
                // text is empty.
                ToastFactory.showToast(getActivity(), TextUtils.isEmpty(error) ? "密码修改失败，请检查网络!" : error);
            }

            // Only the success and error callbacks change the UI; these two leave it as it is.
            @Override
            public void onResponseLocal(String local) {

            }

            @Override
            public void onResult(String s) {

            }
        });
    }
}

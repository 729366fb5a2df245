/*
 * Lets the signed-in user change their password. The confirm button runs judgePassword, and only
 * when it passes does rqUpdate post the mobile phone and the trimmed old and new passwords through
 * the one JsonRequestProxy built in initRQs. That proxy's listener hides the progress dialog on
 * every reply. When JsonUtil.getSuccess returns data it shows a success toast and closes the
 * screen; on error it shows the error text. mUserManager must be set before initRQs, because the
 * request URL is built from its token.
 */
package com.hk1949.gdp.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * 修改密码页面
 *
 */
public class UpdatePasswordActivity extends BaseActivity implements
        View.OnFocusChangeListener, View.OnClickListener {
    private EditText etInputOriginal;
    private EditText etInputNew;
    private Button confirmBtn;
    private EditText etInputAgain;

    /**
     * Fetched once in onCreate; it supplies both the token baked into the request URL and the
     * phone number sent as "mobilephone".
     */
    private UserManager mUserManager;

    /**
     * Built once in initRQs and reused for every submit, so the token in its URL is the one
     * current when the screen opened.
     */
    private JsonRequestProxy rq_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        // Must come before initRQs, which reads the token from it.
        mUserManager = UserManager.getInstance(getActivity());

        initView();
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("修改密码");
        etInputOriginal = (EditText) findViewById(R.id.et_input_original);
        etInputNew = (EditText) findViewById(R.id.et_input_new);
        confirmBtn = (Button) findViewById(R.id.btn_confirm);

        // Only the two password fields get the focus listener; it clears the hint on focus and
        // restores it from the view's tag on blur.
        etInputOriginal.setOnFocusChangeListener(this);
        etInputNew.setOnFocusChangeListener(this);
        confirmBtn.setOnClickListener(this);
    }

    private void initRQs() {
        rq_update = new JsonRequestProxy(URL.updateUserPassword(mUserManager
                .getToken()));
        rq_update
                .setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
                    @Override
                    public void onResult(String result) {
                        updateResponse(result);
                    }

                    private void updateResponse(String result) {
                        hideProgressDialog();
                        // When this is null, nothing else happens here and the screen stays open
                        // so the user can try again.
                        JSONObject jData = JsonUtil.getSuccess(getActivity(),
                                result);
                        if (jData != null) {
                            ToastFactory.showToast(getActivity(), "更新成功");
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onResponseSuccess(String result) {

                    }

                    @Override
                    public void onResponseLocal(String result) {

                    }

                    @Override
                    public void onResponseError(String errorMsg) {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), errorMsg);
                    }
                });
    }

    private void rqUpdate() {
        showProgressDialog();
        // Calls cancel on the proxy before posting, so an earlier submit is not left pending on
        // the same proxy.
        rq_update.cancel();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobilephone", mUserManager.getMobilePhone());
        // Trimmed exactly as in judgePassword, so the text that was validated is the text that is
        // sent.
        params.put("oldPwd", etInputOriginal.getText().toString().trim());
        params.put("newPwd", etInputNew.getText().toString().trim());
        rq_update.post(params);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText et = (EditText) v;
        // The tag is read as a String; with no tag set, the hint becomes null once focus is lost.
        String tip = (String) et.getTag();
        if (hasFocus) {
            et.setHint("");
        } else {
            et.setHint(tip);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_confirm:
                if (judgePassword()) {
                    rqUpdate();
                }
                break;

            default:
                break;
        }
    }

    private boolean judgePassword() {
        String original = etInputOriginal.getText().toString().trim();
        String newPwd = etInputNew.getText().toString().trim();

        // Length is counted after trim, so "  abc123  " becomes "abc123" (6 characters) and
        // passes, while 5 or 21 characters fail. Rules are checked in order, so only the first
        // failure is shown and its field gets focus.
        if (TextUtils.isEmpty(original) || original.length() < 6
                || original.length() > 20) {
            showToast("请输入6-20位原始密码");
            etInputOriginal.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(newPwd) || newPwd.length() < 6
                || newPwd.length() > 20) {
            showToast("请输入6-20位新密码");
            etInputNew.requestFocus();
            return false;
        } else if (original.equals(newPwd)) {
            showToast("新密码与旧密码一致，请重新输入");
            return false;
        }
        return true;
    }

}

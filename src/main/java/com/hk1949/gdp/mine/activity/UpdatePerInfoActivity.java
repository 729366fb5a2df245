/*
 * Edits the name of whichever person UserManager holds as current, either the main user or a
 * family member. initView pre-fills the field with the cached name and puts the cursor at its end,
 * and the confirm button checks the length before calling rqUpdate. initRQs picks the personal or
 * the family endpoint once, by whether the current user is main, and rqUpdate sends the matching
 * id key by the same test, so the two choices must agree. On a successful reply the name goes back
 * to the caller and, for the main user, is also stored locally.
 */
package com.hk1949.gdp.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改个人信息页面
 *
 */
public class UpdatePerInfoActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText etName;
    private Button btnConfirm;

    /**
     * Read in onCreate before initView and initRQs, which both depend on it for the name, the user
     * kind and the token.
     */
    private UserManager mUserManager;

    private JsonRequestProxy rq_update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_per_info);

        mUserManager = UserManager.getInstance(getActivity());

        initView();
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("修改姓名");
        etName = (EditText) findViewById(R.id.et_name);
        // Stores the layout's hint as the view's tag so it can be read back after the hint is
        // changed.
        etName.setTag(etName.getHint());
        etName.setOnFocusChangeListener(mEditTextListener);

        Logger.e("rose", "--mUserManager.getPersonName()--" + mUserManager.getPersonName());

        if (!isNull(mUserManager.getPersonName())) {
            etName.setText(mUserManager.getPersonName());
        } else {
            etName.setText("");
        }

        // Puts the cursor after the pre-filled text; for an empty name the position is 0.
        etName.setSelection(etName.getText().toString().length());

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
    }

    private void initRQs() {
        // Chosen once when the screen opens; the token is appended directly to the chosen endpoint
        // string.
        String url = mUserManager.isCurrentUserMain() ? URL.updatePersonInfo()
                : URL.updateFamilyMemberInfo();

        rq_update = new JsonRequestProxy(url + mUserManager.getToken());
        rq_update
                .setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
                    @Override
                    public void onResult(String result) {
                        updateResponse(result);
                    }

                    // On success, if the current user is the main user, the typed name is written
                    // into the cached main user and saved.
                    // It is also returned to the caller as the "name" extra with RESULT_OK.
                    private void updateResponse(String result) {
                        hideProgressDialog();
                        JSONObject jData = JsonUtil.getSuccess(getActivity(), result);
                        if (jData != null) {
                            ToastFactory.showToast(getActivity(), "更新成功");
                            if (mUserManager.isCurrentUserMain()) {
                                Person user = mUserManager.getMainUserCached();
                                user.setPersonName(etName.getText().toString());
                                mUserManager.saveMainUser(user);
                            }
                            Intent intent = new Intent();
                            intent.putExtra("name", etName.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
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
                        // On error the screen stays open and the typed name is kept, so the user
                        // can retry.
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), errorMsg);
                    }
                });
    }

    private void rqUpdate() {
        showProgressDialog("请稍后...");
        // Calls cancel on the proxy before posting, so a repeated tap does not leave an earlier
        // request pending on it.
        rq_update.cancel();

        Map<String, String> params = new HashMap<String, String>();
        // Sent untrimmed: the same text the success handler later saves and returns.
        params.put("personName", etName.getText().toString());
        if (mUserManager.isCurrentUserMain()) {
            // The numeric id becomes a string by concatenation with an empty string.
            params.put("personIdNo", mUserManager.getPersonId() + "");
        } else {
            // For a family member, the current user's family id is sent instead of the person id,
            // matching the family endpoint chosen in initRQs.
            Person person = mUserManager.getCurrentUser();
            params.put("familyIdNo", person.getFamilyIdNo() + "");
        }
        rq_update.post(params);
    }

    @Override
    public void onClick(View arg0) {
        // Length counts the raw text, spaces included, and 1 to 50 characters is accepted. For
        // example, "Li" is sent, while a 51-character name gets the too-long toast and no request.
        if (etName.getText().toString().length() <= 0) {
            ToastFactory.showToast(getActivity(), "姓名不能为空");
        } else if (etName.getText().toString().length() > 50) {
            ToastFactory.showToast(getActivity(), "姓名不能超过50位");
        } else {
            rqUpdate();
        }
    }
}

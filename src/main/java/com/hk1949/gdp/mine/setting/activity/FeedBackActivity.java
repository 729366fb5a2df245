/*
 * Collects free-text feedback and posts it to the feedback endpoint. onCreate sets up the views
 * and then builds one reusable request proxy whose URL carries the user's token. The commit
 * button's click checks the text and calls rqSaveFeedBack, which shows a progress dialog and posts
 * a JSON body. The response listener hides the dialog on both the error path and the result path.
 * On a successful result it thanks the user and closes the screen.
 */
package com.hk1949.gdp.mine.setting.activity;

import android.os.Bundle;
import android.text.TextUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private UserManager mUserManager;
    private EditText etFeedBackContent;
    private Button btnCommit;
    //请求句柄
    private JsonRequestProxy rq_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // mUserManager must be set before initRQs runs, because initRQs builds the request URL
        // from its token.
        mUserManager = UserManager.getInstance(getActivity());
        initView();
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("意见反馈");
        etFeedBackContent = (EditText) findViewById(R.id.et_feebback_content);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);

    }

    private void initRQs() {
        // The token is read only once, here, so the proxy keeps the token that was current when
        // the screen opened.
        rq_save = new JsonRequestProxy(URL.addFeedBack(mUserManager.getToken()));
        rq_save.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseError(String errorReason) {
                hideProgressDialog();
                // The error reason is passed to the toast helper together with a fixed
                // network-error message to show.
                ToastFactory.showToast(getActivity(), errorReason, "网络异常，请重试");
            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // Only a non-null value from JsonUtil.getSuccess counts as success; any other
                // result leaves the screen open, with the dialog already hidden.
                Object success = JsonUtil.getSuccess(getActivity(), result);
                if (success != null) {
                    ToastFactory.showToast(getActivity(), "感谢您对好心大夫成长的鞭策，我们会认真解决问题哒！");
                    finish();
                }
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });
    }

    private void rqSaveFeedBack() {
        showProgressDialog();
        // The same proxy is reused for every submit, so cancel is called on it before each new
        // post.
        rq_save.cancel();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("doctorIdNo", mUserManager.getPersonId());
            jsonObject.put("feedbackContent", etFeedBackContent.getText().toString());
            // currentStatus is always sent as 1; the person id comes from the user manager, and
            // the content is the raw field text.
            jsonObject.put("currentStatus", 1);
            rq_save.post(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Empty text is rejected first and over-long text next. For example, 101
                // characters shows the length toast, while exactly 100 characters goes on to
                // rqSaveFeedBack.
                if (TextUtils.isEmpty(etFeedBackContent.getText().toString())) {
                    ToastFactory.showToast(getActivity(), "请填写意见反馈");
                } else if (etFeedBackContent.getText().toString().length() > 100) {
                    ToastFactory.showToast(getActivity(), "意见反馈内容必须小于100");
                } else {
                    rqSaveFeedBack();
                }
                break;
        }
    }
}

/*
 * Lets the user pick a uric acid goal on a scrolling scale, loaded from and saved to the server.
 * onCreate builds both requests in initRequest before rqQueryGoal fires the query, so that order
 * must stay. The scale and uaValue are kept in step: scrolling updates uaValue and the label, a
 * fetched goal moves the scale, and saving posts whatever uaValue holds.
 */
package com.hk1949.gdp.device.uricacid.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.device.uricacid.data.model.GoalBean;
import com.hk1949.gdp.device.uricacid.data.net.UricAcidURL;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;
import com.alnelin.view.HeightView;

import org.json.JSONException;
import org.json.JSONObject;

//尿酸目标值设定
public class UricAcidTargetActivity extends NewBaseActivity {
    CommonTitle ctTitle;
    HeightView viewUaValue;
    TextView tvUricAcid;
    Button btnSave;

    private JsonRequestProxy rq_queryGoal;
    private JsonRequestProxy rq_saveGoal;

    private GoalBean goalBean;//目标值
    /**
     * Default goal shown until the saved one loads; with the scale's start value of 50 this is
     * index 300.
     */
    private int uaValue = 350;//尿酸值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uric_acid_target);
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();
        rqQueryGoal();
    }

    @Override
    protected void initView() {
        // Index and value are offset by 50 throughout this class, matching the start value set
        // here.
        viewUaValue.setLines(2000);
        viewUaValue.setStartLineValue(50);
        // Deferred with post so the index is set after the view has been laid out. It shows
        // uaValue: 350 until the saved goal arrives, or the goal if it came first.
        viewUaValue.post(new Runnable() {
            @Override
            public void run() {
                viewUaValue.setCurrentLineIndex(uaValue - 50);
            }
        });
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        // Keeps uaValue and the label in step with the scale, so saving sends the last value
        // scrolled to.
        viewUaValue.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int currentLineIndex, int lineValue) {
                tvUricAcid.setText(lineValue + "");
                uaValue = lineValue;
            }
        });
    }

    @Override
    protected void initRequest() {
        rq_queryGoal = new JsonRequestProxy(getActivity(), UricAcidURL.queryGoal(
                mUserManager.getCurrentUser().getMemberIdNo(),
                mUserManager.getToken(getActivity())));
        rq_queryGoal.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String json) {

            }

            @Override
            public void onResponseError(String json) {
                hideProgressDialog();
            }

            @Override
            public void onResult(String json) {
                hideProgressDialog();
                // Only a "success" result with a parsable data object moves the scale; otherwise
                // the default stays.
                if ("success".equals(mDataParser.getValue(json, "result", String.class))) {
                    String data = mDataParser.getValue(json, "data", String.class);
                    goalBean = mDataParser.parseObject(data, GoalBean.class);
                    if (goalBean == null) {
                        return;
                    }
                    uaValue = goalBean.getUaGoal();
                    // the scale starts at 50
                    int index = uaValue - 50;
                    // Goals at or below 50 are clamped to index 0: a goal of 30 gives -20, which
                    // becomes 0.
                    if (index <= 0) {
                        index = 0;
                    }
                    viewUaValue.setCurrentLineIndex(index);
                }
            }

            @Override
            public void onResponseLocal(String json) {

            }
        });

        // The save URL carries only the token; the member id travels in the JSON body built by
        // rqSaveGoal.
        rq_saveGoal = new JsonRequestProxy(getActivity(), UricAcidURL.saveGoal(mUserManager.getToken(getActivity())));
        rq_saveGoal.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String json) {

            }

            @Override
            public void onResponseError(String json) {
                hideProgressDialog();
                // On error the raw response text is shown as the toast.
                ToastFactory.showToast(getActivity(), json);
            }

            @Override
            public void onResult(String json) {
                hideProgressDialog();
                // The server message is shown whether or not the save succeeded; the screen closes
                // only on success.
                String message = mDataParser.getValue(json, "message", String.class);
                ToastFactory.showToast(getActivity(), message);
                if ("success".equals(mDataParser.getValue(json, "result", String.class))) {
                    finish();
                }
            }

            @Override
            public void onResponseLocal(String json) {

            }
        });
    }

    private void rqSaveGoal() {
        showProgressDialog("正在保存");
        JSONObject jsonObject = new JSONObject();
        // If a put fails, the exception is only printed and the possibly partial body is still
        // posted.
        try {
            jsonObject.put("uaGoal", uaValue);
            jsonObject.put("personIdNo", mUserManager.getCurrentUser().getMemberIdNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_saveGoal.post(jsonObject);
    }

    private void rqQueryGoal() {
        rq_queryGoal.get();
    }

    /**
     * Save button handler, bound through the view binder.
     */
    public void onViewClicked() {
        rqSaveGoal();
    }
}

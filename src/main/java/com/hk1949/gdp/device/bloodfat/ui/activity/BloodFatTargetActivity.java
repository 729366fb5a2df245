/*
 * Lets the user view and set four blood-fat targets, namely total cholesterol, triglyceride, HDL
 * and LDL, and save them to the server. onCreate binds the views, sets the title's back action,
 * builds a query proxy and a save proxy, then fires the query at once. A successful query fills
 * the four double fields and their labels. Tapping a row opens a bottom picker that writes the
 * chosen number into the matching field and label. The save button checks that all four labels are
 * non-empty, then posts the four doubles with the member id and closes the screen on success.
 */
package com.hk1949.gdp.device.bloodfat.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.device.bloodfat.widget.BFDataChoosePopWindow;
import com.hk1949.gdp.device.uricacid.data.model.GoalBean;
import com.hk1949.gdp.device.uricacid.data.net.UricAcidURL;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 血脂管家数据目标值管理界面
 */
public class BloodFatTargetActivity extends NewBaseActivity {

    // 以下控件由 BloodFatTargetActivity$$ViewBinder 绑定
    CommonTitle ctTitle;
    TextView    tvTotalCholesterol;
    RelativeLayout layoutTotalCholesterol;
    TextView    tvTriglyceride;
    RelativeLayout layoutTriglyceride;
    TextView    tvHighDensityLipoprotein;
    RelativeLayout layoutHighDensityLipoprotein;
    TextView    tvLowDensityLipoprotein;
    RelativeLayout layoutLowDensityLipoprotein;
    Button btnSave;
    LinearLayout rootView;

    private JsonRequestProxy rq_queryGoal; // 查询目标值
    private JsonRequestProxy rq_saveGoal; // 保存目标值
    /**
     * Kept from the last successful query; its four goals are copied into the doubles below, which
     * are what the picker changes and what gets saved.
     */
    private GoalBean         goalBean; // 目标数据
    // 总胆固醇
    private double cholesterolTotal;
    // 甘油三酯
    private double triglyceride;
    // 高密度脂蛋白
    private double hdl;
    // 低密度脂蛋白
    private double ldl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_fat_target);
        // Binding must come before initEvent and initRequest, since both read bound widgets such
        // as ctTitle and the four labels.
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        // initRequest must run before rqQueryGoal, because that is where rq_queryGoal is created.
        initRequest();
        // 查询目标值
        rqQueryGoal();
    }

    /**
     * 查询目标值
     */
    private void rqQueryGoal() {
        // The member id and token were baked into the URL when the proxy was built, so this GET
        // takes no arguments; the reply is handled by the listener set in initRequest.
        rq_queryGoal.get();
    }

    /**
     * 保存目标值
     */
    private void rqSaveGoal() {
        // The dialog is hidden by whichever of the save listener's onResult or onResponseError
        // runs.
        showProgressDialog("正在保存");
        JSONObject params = new JSONObject();
        try {
            // The stored doubles are sent, not the label text; e.g. picking 5.2 for total
            // cholesterol sends cholesterolTotalGoal 5.2.
            params.put("cholesterolTotalGoal", cholesterolTotal);
            params.put("triglycerideGoal", triglyceride);
            params.put("hdlGoal", hdl);
            params.put("ldlGoal", ldl);
            params.put("personIdNo", mUserManager.getCurrentUser().getMemberIdNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_saveGoal.post(params);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        // The left title action closes the screen without saving; the right action does nothing.
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    protected void initRequest() {
        // The member id and token are read once here, so the query URL reflects the user and token
        // current when the activity was created.
        rq_queryGoal = new JsonRequestProxy(getActivity(), UricAcidURL.queryGoal(mUserManager.getCurrentUser().getMemberIdNo(), mUserManager.getToken(getActivity())));
        rq_queryGoal.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String object) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String object) {

            }

            @Override
            public void onResult(String object) {
                hideProgressDialog();
                String result = mDataParser.getValue(object, "result", String.class);
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(object, "data", String.class);
                    goalBean = mDataParser.parseObject(data, GoalBean.class);
                    if (goalBean != null) {
                        cholesterolTotal = goalBean.getCholesterolTotalGoal();
                        triglyceride = goalBean.getTriglycerideGoal();
                        hdl = goalBean.getHdlGoal();
                        ldl = goalBean.getLdlGoal();
                        // 显示目标值
                        if (cholesterolTotal != 0) {
                            tvTotalCholesterol.setText(cholesterolTotal + " mmol/L");
                        }
                        if (triglyceride != 0) {
                            tvTriglyceride.setText(triglyceride + " mmol/L");
                        }
                        if (hdl != 0) {
                            tvHighDensityLipoprotein.setText(hdl + " mmol/L");
                        }
                        if (ldl != 0) {
                            tvLowDensityLipoprotein.setText(ldl + " mmol/L");
                        }
                    }
                }
            }
        });
        // 保存目标值
        rq_saveGoal = new JsonRequestProxy(getActivity(), UricAcidURL.saveGoal(mUserManager.getToken(getActivity())));
        rq_saveGoal.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String object) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                // Network or server errors are shown as a toast and the screen stays open.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errorMsg);
            }

            @Override
            public void onResponseLocal(String object) {

            }

            @Override
            public void onResult(String object) {
                // The server's message is shown for any result, but only "success" closes the
                // screen, so after a failed save the user can adjust values and retry.
                hideProgressDialog();
                String message = mDataParser.getValue(object, "message", String.class);
                ToastFactory.showToast(getActivity(), message);
                String result = mDataParser.getValue(object, "result", String.class);
                if ("success".equals(result)) {
                    finish();
                }
            }
        });
    }

    /**
     * Shared click handler for the four rows and the save button; each row maps to a picker index
     * from 1 to 4, which chooseBFValue uses to decide which field and label to update.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_total_cholesterol:
                // 设置总胆固醇目标值
                chooseBFValue(1);
                break;
            case R.id.layout_triglyceride:
                // 设置甘油三酯目标值
                chooseBFValue(2);
                break;
            case R.id.layout_high_density_lipoprotein:
                // 设置高密度脂蛋白目标值
                chooseBFValue(3);
                break;
            case R.id.layout_low_density_lipoprotein:
                // 设置低密度脂蛋白目标值
                chooseBFValue(4);
                break;
            case R.id.btn_save:
                // 判断数据是否完整，然后进行保存
                if (canSave()) {
                    rqSaveGoal();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断数据是否完整，然后进行保存
     * @return 可保存
     */
    private boolean canSave() {
        // Completeness is judged from the four label texts rather than the stored doubles, so a
        // label filled by either the query or the picker counts as set.
        if (StringUtil.isNull(tvTotalCholesterol.getText().toString())
                || StringUtil.isNull(tvTriglyceride.getText().toString())
                || StringUtil.isNull(tvHighDensityLipoprotein.getText().toString())
                || StringUtil.isNull(tvLowDensityLipoprotein.getText().toString())) {
            ToastFactory.showToast(getActivity(), "数据不完整，请完善后再保存");
            return false;
        }
        return true;
    }

    /**
     * A new picker is created on every tap and anchored at the bottom of rootView. index selects
     * the target: 1 total cholesterol, 2 triglyceride, 3 HDL, 4 LDL; any other index only closes
     * the popup.
     */
    private void chooseBFValue(final int index) {
        final BFDataChoosePopWindow mPopWindow = new BFDataChoosePopWindow(getActivity());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The activity window is dimmed to half opacity while the picker is open.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        // Restores full opacity on any dismissal, including ones that do not go through yes or
        // cancel.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new BFDataChoosePopWindow.Callback() {
            @Override
            public void yes(double dataTag, String name) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                // dataTag becomes the number that is saved, while name is shown as the popup
                // supplies it, so the label need not match the "x mmol/L" form the query writes.
                switch (index) {
                    case 1: // 总胆固醇
                        cholesterolTotal = dataTag;
                        tvTotalCholesterol.setText(name);
                        break;
                    case 2: // 甘油三酯
                        triglyceride = dataTag;
                        tvTriglyceride.setText(name);
                        break;
                    case 3: // 高密度脂蛋白
                        hdl = dataTag;
                        tvHighDensityLipoprotein.setText(name);
                        break;
                    case 4: // 低密度脂蛋白
                        ldl = dataTag;
                        tvLowDensityLipoprotein.setText(name);
                        break;
                }
            }

            @Override
            public void cancel() {
                // Cancelling keeps the previous value and label, and only undims and closes the
                // popup.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }
}

/*
 * Shows one uric acid reading with its reference range, status label and chosen adverse reactions,
 * and lets the user save, delete or remeasure. The reading comes either as a raw value and time in
 * extras or as a saved UricAcidBean. onCreate binds views, reads the extras, wires the title bar
 * and builds the request proxies. It then fires the range query, the status query (only for a
 * nonzero value) and the adverse-reaction dictionary query, whose responses update the screen. The
 * chosen-reaction list is shared by the picker dialog, the grid adapter and the save payload. In
 * guide mode a save first sends the user to log in and resumes through LoginReceiver.
 */
package com.hk1949.gdp.device.uricacid.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.device.bloodfat.data.model.DataConditionBean;
import com.hk1949.gdp.device.uricacid.data.model.UaRangeBean;
import com.hk1949.gdp.device.uricacid.data.model.UricAcidBean;
import com.hk1949.gdp.device.uricacid.data.net.UricAcidURL;
import com.hk1949.gdp.device.uricacid.ui.adapter.UAUntowardEffectAdapter;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.home.medicine.data.model.UntowardEffectBean;
import com.hk1949.gdp.home.medicine.data.net.MedicineURL;
import com.hk1949.gdp.home.medicine.ui.dialog.UntowardEffectDialog;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.DatePickerPopWindow3;
import com.hk1949.gdp.widget.NoScrollGridView;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UricAcidAnalyzeActivity extends NewBaseActivity {

    /**
     * Intent extra keys: an int value, a time string in yyyy-MM-dd HH:mm (the pattern saveData
     * parses), a saved UricAcidBean and a UaRangeBean.
     */
    public static final String MEASURE_VALUE = "value";
    public static final String MEASURE_TIME = "measureTime";
    public static final String UA_DATA = "ua_data";
    public static final String UA_RANGE = "uaRange";

    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_ua_value)
    TextView tvUaValue;
    @BindView(R.id.tv_ua_reference)
    TextView tvUaReference;
    @BindView(R.id.tv_ua_condition)
    TextView tvUaCondition;
    @BindView(R.id.gv_choose)
    NoScrollGridView gvChoose;
    @BindView(R.id.tv_no_dif)
    TextView tvNoDif;
    @BindView(R.id.lay_add)
    LinearLayout layAdd;
    @BindView(R.id.btn_re_measure)
    Button btnReMeasure;
    @BindView(R.id.btn_cancle)
    Button btnCancle;
    private String measureTime;
    /**
     * A value of 0, the getIntExtra default, counts as no reading, and the status query is skipped
     * for it.
     */
    private int measureValue;
    /**
     * Labels from the server dictionary that the picker dialog offers; the second list holds the
     * user's picks, which are joined with '|' when saved.
     */
    private List<String> untowardEffectLists = new ArrayList<>();
    private List<String> untowardEffectChooseLists = new ArrayList<>();
    private UAUntowardEffectAdapter uaUntowardEffectAdapter;
    private JsonRequestProxy rq_untowardEffect;
    private JsonRequestProxy rq_saveUA;
    private JsonRequestProxy rq_dataCondition;
    private JsonRequestProxy rq_uaRange;
    /**
     * The defaults shown as the reference range until a UA_RANGE extra replaces them; the server
     * range response changes only the displayed text, not these fields.
     */
    private int minValue = 200;
    private int maxValue = 420;
    private UaRangeBean uaRangeBean;
    private UricAcidBean uaBean;
    /**
     * Set only when a saved record is passed; it is the epoch time that measureTime is formatted
     * from.
     */
    private long time;
    private JsonRequestProxy rq_delete;

    private IntentFilter loginReceiverFilter;
    private BroadcastReceiver loginSuccessReceiver;

    private DatePickerPopWindow3.DatePickBean dateBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uric_acid_analyze);
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();


        // initRequest must run before these calls because they use the proxies it creates.
        rqUaRange();

        // For a saved record, the label set from exceptionSign in initValue is replaced by the
        // server status when the response arrives.
        if (measureValue != 0) {
            rqCondition();
        }

        rqUntowardEffect();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initValue() {
        // The raw extras are read first, and a UA_DATA record then overrides the time, the value
        // and the symptoms.
        measureTime = getIntent().getStringExtra(MEASURE_TIME);
        measureValue = getIntent().getIntExtra(MEASURE_VALUE, 0);
        uaRangeBean = (UaRangeBean) getIntent().getSerializableExtra(UA_RANGE);
        uaBean = (UricAcidBean) getIntent().getSerializableExtra(UA_DATA);
        if (uaBean != null) {
            time = uaBean.getMeasureDatetime();
            measureTime = DateUtil.getFormatDate(time, "yyyy-MM-dd HH:mm");
            measureValue = uaBean.getUricAcidValue();

            String symptom = uaBean.getSymptom();
            if (!StringUtil.isNull(symptom)) {
                // The pipe is escaped because split takes a regex; this undoes the join in
                // saveData, e.g. "a|b" gives ["a","b"].
                String[] symptoms = symptom.split("\\|");
                for (String s : symptoms) {
                    untowardEffectChooseLists.add(s);
                }
            }
            // The exception sign is concatenated into a string so it can drive the string switch
            // below.
            getDataValueCondition(uaBean.getExceptionSign() + "");
        }

        tvDate.setText("测量时间：" + measureTime);
        tvUaValue.setText(measureValue + "");

        // A passed range replaces the 200~420 defaults before the text is shown.
        if (uaRangeBean != null) {
            minValue = uaRangeBean.getMinValue();
            maxValue = uaRangeBean.getMaxValue();
        }

        tvUaReference.setText(minValue + "~" + maxValue);
        refreshUE();
    }








    /**
     * Builds the status label from a sign code. For example, "1" yields the prefix plus the "high"
     * word, and null or empty yields the prefix plus the abnormal-value text.
     */
    private void getDataValueCondition(String exceptionSign) {
        if (StringUtil.isNull(exceptionSign)) {
            String condition = "尿酸" + "数值异常";
            tvUaCondition.setText(condition);
            return;
        }

        String condition = "尿酸";

        // A code outside 0 to 4 matches no case, so the label shows only the prefix.
        switch (exceptionSign) {
            case "0":
                condition += "正常";
                break;
            case "1":
                condition += "偏高";
                break;
            case "2":
                condition += "偏低";
                break;
            case "3":
                condition += "较高";
                break;
            case "4":
                condition += "危险";
                break;

        }
        tvUaCondition.setText(condition);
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
                saveData();
            }
        });
    }

    private void saveData() {
        // In guide mode nothing is sent; a one-button dialog leads to the login screen instead.
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(),
                    "登录后可使用完整功能！"
            );
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();

                    // The null check keeps repeat taps from registering the receiver twice;
                    // onDestroy unregisters it.
                    if (loginSuccessReceiver == null) {
                        loginSuccessReceiver = new LoginReceiver();
                        loginReceiverFilter = new IntentFilter("action_login_success");
                        registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    startActivityForResult(intent, 10001);
                }
            });
        } else {
            showProgressDialog("保存中...");
            JSONArray param = new JSONArray();
            JSONObject object = new JSONObject();
            try {
                // An existing record is identified only by its id, so only its symptom is resent;
                // a new reading sends its source, epoch time, person id and value.
                if (uaBean != null) {
                    object.put("uaIdNo", uaBean.getUaIdNo());
                } else {
                    object.put("dataSource", 1);
                    object.put("measureDatetime", DateUtil.getTimeInMills(measureTime, "yyyy-MM-dd HH:mm"));
                    object.put("personIdNo", mUserManager.getPersonId());
                    object.put("uricAcidValue", measureValue);

                }
                // Picks are joined with a trailing '|' that is then cut off, e.g. ["a","b"] gives
                // "a|b|" and then "a|b"; with no picks an empty string is sent.
                String symptom = "";
                if (untowardEffectChooseLists != null && untowardEffectChooseLists.size() > 0) {
                    for (String choose : untowardEffectChooseLists) {
                        symptom = symptom + choose + "|";
                    }
                    symptom = symptom.substring(0, symptom.length() - 1);
                }
                object.put("symptom", symptom);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The save endpoint takes an array, so the single record is wrapped in one.
            param.put(object);
            rq_saveUA.post(param.toString());
        }
    }

    /**
     * Posts type 1, the user's sex and the value to the measure-status endpoint; the response sets
     * the status label.
     */
    private void rqCondition() {
        JSONObject object = new JSONObject();
        try {
            object.put("type", 1);
            object.put("sex", mUserManager.getSex());
            object.put("uricAcidValue", measureValue);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_dataCondition.post(object);
    }

    @Override
    protected void initRequest() {
        rq_untowardEffect = new JsonRequestProxy(MedicineURL.getUntowardEffectURL());
        rq_untowardEffect.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String error) {
                ToastFactory.showToast(getActivity(), error, "请求失败!");
            }

            @Override
            public void onResult(String response) {
                // The label list is filled only when result is "success"; each dictionary entry's
                // label is appended for the picker dialog.
                String result = mDataParser.getValue(response, "result", String.class);
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(response, "data", String.class);
                    String tmp = mDataParser.getValue(data, "monitor_adverse_reaction_dict",
                            String.class);
                    if (!StringUtil.isEmpty(data)) {
                        List<UntowardEffectBean> untowardEffectBeens = mDataParser.parseList(tmp,
                                UntowardEffectBean.class);
                        if (untowardEffectBeens != null) {
                            for (UntowardEffectBean untowardEffectBean : untowardEffectBeens) {
                                untowardEffectLists.add(untowardEffectBean.getLabel());
                            }
                        }
                    }
                }
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });

        // The token is read here, so the login receiver calls this again before saving with the
        // new token.
        rq_saveUA = new JsonRequestProxy(getActivity(), UricAcidURL.saveBatchedUricAcid(mUserManager.getToken(getActivity())));
        rq_saveUA.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                String message = mDataParser.getValue(result, "message", String.class);
                ToastFactory.showToast(getActivity(), message);
                // RESULT_OK is set and the screen closes only on "success"; otherwise the server
                // message is shown and the user stays.
                if ("success".equals(mDataParser.getValue(result, "result", String.class))) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });

        rq_dataCondition = new JsonRequestProxy(getActivity(), URL.getMeasureDataStutas());
        rq_dataCondition.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            // Errors are ignored, so the label keeps whatever initValue set, which is empty for a
            // raw reading.
            @Override
            public void onResponseError(String error) {
            }

            @Override
            public void onResult(String result) {
                String resultValue = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(resultValue)) {
                    String data = mDataParser.getValue(result, "data", String.class);
                    DataConditionBean conditionBean = mDataParser.parseObject(data, DataConditionBean.class);
                    // The server's result sign goes through the same code mapping used for a saved
                    // record's exception sign.
                    getDataValueCondition(conditionBean.getResultSign());

                }
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });


        rq_uaRange = new JsonRequestProxy(getActivity(), UricAcidURL.queryUaRefVal(mUserManager.getPersonId()));
        rq_uaRange.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseError(String error) {
            }

            @Override
            public void onResult(String result) {
                String resultValue = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(resultValue)) {
                    String data = mDataParser.getValue(result, "data", String.class);
                    // The fetched range overwrites uaRangeBean but not minValue or maxValue; only
                    // the reference text is refreshed.
                    uaRangeBean = mDataParser.parseObject(data, UaRangeBean.class);
                    if (uaRangeBean != null) {
                        tvUaReference.setText(uaRangeBean.getMinValue() + "~" + uaRangeBean.getMaxValue());
                    }
                }
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });
    }

    private void rqUaRange() {
        rq_uaRange.get();
    }
    /**
     * Called only from the cancel button when a saved record exists, since it needs that record's
     * id; the proxy is built on each call.
     */
    private void rqDeleteUa() {
        showProgressDialog("正在删除...");
        rq_delete = new JsonRequestProxy(getActivity(), UricAcidURL.deleteUricAcid(uaBean.getUaIdNo(), mUserManager.getToken(getActivity())));
        rq_delete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                String message = mDataParser.getValue(result, "message", String.class);
                ToastFactory.showToast(getActivity(), message );
                if ("success".equals(mDataParser.getValue(result, "result", String.class))) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResponseLocal(String json) {

            }
        });
        rq_delete.get();
    }

    /**
     * The request body is a JSON array whose single element is the dictionary name to fetch.
     */
    private void rqUntowardEffect() {
        JSONArray param = new JSONArray();
        param.put("monitor_adverse_reaction_dict");
        rq_untowardEffect.post(param.toString());
    }

    /**
     * The Butter Knife binder wires these three ids to this method with debounced listeners.
     */
    @OnClick({R.id.lay_add, R.id.btn_re_measure, R.id.btn_cancle})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_add:
                chooseUntowardEffectDialog();
                break;
            case R.id.btn_re_measure:
                // With a saved record, the measure screen is opened and RESULT_OK reported;
                // without one, the screen just closes.
                if(uaBean != null){
                    startActivity(new Intent(getActivity(),UricAcidMeasureActivity.class));
                    setResult(RESULT_OK);
                    finish();
                }
                finish();

                break;
            case R.id.btn_cancle:
                // Cancel deletes a saved record on the server and closes on success; an unsaved
                // reading is dropped by closing.
                if (uaBean != null) {
                    rqDeleteUa();
                }else{
                    finish();
                }

                break;
        }
    }

    /**
     * Opens the picker with the dictionary labels. "No reaction" clears all picks, while save
     * appends the dialog's picks if canSave passes, or otherwise shows a toast asking for the
     * other reaction.
     */
    private void chooseUntowardEffectDialog() {
        final UntowardEffectDialog untowardEffectDialog;
        untowardEffectDialog = DialogFactory.showUntowardEffectDialog(getActivity(),
                untowardEffectLists);
        untowardEffectDialog.setNoUeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                untowardEffectChooseLists.clear();
                refreshUE();
                untowardEffectDialog.dismiss();
            }
        });

        untowardEffectDialog.setSaveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!untowardEffectDialog.canSave()) {
                    ToastFactory.showToast(getActivity(), "请填写其他不良反应");
                    return;
                }

                // The new picks are appended to the earlier ones rather than replacing them.
                untowardEffectChooseLists.addAll(untowardEffectDialog
                        .getUntowardEffectLists());

                refreshUE();
                untowardEffectDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the adapter on each change. Deleting an item removes that index from the shared
     * list and calls this again. An empty list hides the grid and shows the no-reaction text.
     */
    private void refreshUE() {
        uaUntowardEffectAdapter = new UAUntowardEffectAdapter(getActivity(), untowardEffectChooseLists);
        uaUntowardEffectAdapter.setDeleteItemListener(new UAUntowardEffectAdapter.OnDeleteItemListener() {
            @Override
            public void delete(int position) {
                untowardEffectChooseLists.remove(position);
                refreshUE();
            }
        });
        gvChoose.setAdapter(uaUntowardEffectAdapter);
        if (untowardEffectChooseLists.size() > 0) {
            tvNoDif.setVisibility(View.GONE);
            gvChoose.setVisibility(View.VISIBLE);
        } else {
            tvNoDif.setVisibility(View.VISIBLE);
            gvChoose.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adverse-reaction request is cancelled and the login receiver, if any, unregistered.
        rq_untowardEffect.cancel();
        if (loginSuccessReceiver != null)
            unregisterReceiver(loginSuccessReceiver);
    }

    /**
     * Handles the login-success broadcast by rebuilding the requests, then rerunning the save that
     * guide mode blocked.
     */
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                initRequest();
                saveData();
            }
        }
    }
}

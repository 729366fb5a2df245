/*
 * Shows one blood lipid reading with its status text, lets the user attach adverse-reaction
 * labels, and then saves it, re-measures or discards it. The reading comes either as a new
 * measurement (a GoalBean plus a time string) or as a stored BloodFatBean, whose values override
 * the former's when both are present. onCreate binds views, renders the four values from their
 * sentinel codes and builds the request proxies. It then asks the server for the value status (new
 * readings only) and for the label dictionary. The selected labels live in one list shared by the
 * dialog, the grid adapter and the save body; a save posts either a full new record or only the
 * stored record's id with the labels.
 */
package com.hk1949.gdp.device.bloodfat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.device.bloodfat.data.model.BloodFatBean;
import com.hk1949.gdp.device.bloodfat.data.model.DataConditionBean;
import com.hk1949.gdp.device.bloodfat.data.net.BloodFatURL;
import com.hk1949.gdp.device.uricacid.data.model.GoalBean;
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

/**
 * The view fields are filled by the view binder, so they are null until ButterKnife.bind runs in
 * onCreate.
 */
public class BloodFatAnalyzeActivity extends NewBaseActivity {

    CommonTitle ctTitle;
    TextView tvDate;
    TextView tvTotalCholesterol;
    TextView tvTriglyceride;
    TextView tvHighDensityLipoprotein;
    TextView tvLowDensityLipoprotein;
    TextView tvBfCondition;
    NoScrollGridView gvChoose;
    TextView tvNoDif;
    LinearLayout layAdd;
    Button btnReMeasure;
    Button btnCancle;

    /**
     * MEASURE_TIME should hold a time in "yyyy-MM-dd HH:mm" form, since saveData parses it with
     * that pattern; MEASURE_VALUE carries a GoalBean and BF_DATA a stored BloodFatBean.
     */
    public static final String MEASURE_TIME = "measureTime";
    public static final String MEASURE_VALUE = "value";
    public static final String BF_DATA = "bf_data";

    private String measureTime;
    private GoalBean bfMeasureValue;
    private BloodFatBean bfBean;

    private List<String> untowardEffectLists = new ArrayList<>();//不良反应集合
    /**
     * Labels chosen for this reading: filled from the stored record's symptom text, changed
     * through the dialog and the grid's delete action, and joined with "|" when saving.
     */
    private List<String> untowardEffectChooseLists = new ArrayList<>();//选中的不良反应集合

    private JsonRequestProxy rq_untowardEffect;//获取可能存在的不良反应标签
    private UAUntowardEffectAdapter uaUntowardEffectAdapter;

    /**
     * Each of the four values uses -1 for no value, 0 for below a lower display bound and 100 for
     * above an upper one; any other number is a real reading.
     */
    private double cholesterolTotal;//总胆固醇
    private double triglyceride;//甘油三酯
    private double hdl;//高密度胆固醇
    private double ldl;//低密度胆固醇

    private JsonRequestProxy rq_saveUA;
    private JsonRequestProxy rq_delete;
    private JsonRequestProxy rq_dataCondition;//获取数据状态（正常，高，低）

    private BroadcastReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;

    /**
     * Measurement time in milliseconds from a stored record, used to format measureTime.
     */
    private long time;
    private DatePickerPopWindow3.DatePickBean dateBean;
    /**
     * deviceType 1 selects a different set of display bounds and is the only type for which a
     * missing LDL is estimated.
     */
    private int deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_fat_analyze);
        // Must come before initView, which writes to the bound views.
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        // The proxies used by the two requests below are created here, so these calls must follow
        // it.
        initRequest();
        // Status is requested only for a new reading; a stored record's status text is already set
        // from its own signs in initView.
        if (bfMeasureValue!=null)
            rqCondition();
        rqUntowardEffect();
    }

    /**
     * Reads the intent extras and renders each value the same way: -1 shows "-", 0 a lower bound,
     * 100 an upper bound, anything else the number itself. Some bounds depend on deviceType; for
     * example, triglyceride 100 shows ">5.65" on type 1 and ">7.34" otherwise.
     */
    @Override
    protected void initView() {
        measureTime = getIntent().getStringExtra(MEASURE_TIME);
        bfMeasureValue = (GoalBean) getIntent().getSerializableExtra(MEASURE_VALUE);
        if (bfMeasureValue != null){
            this.deviceType = bfMeasureValue.getDeviceType();
            this.cholesterolTotal = bfMeasureValue.getCholesterolTotalGoal();
            this.triglyceride = bfMeasureValue.getTriglycerideGoal();
            this.hdl = bfMeasureValue.getHdlGoal();
            this.ldl = bfMeasureValue.getLdlGoal();
        }
        // A stored record overwrites the values, type and time taken from the GoalBean above.
        bfBean = (BloodFatBean) getIntent().getSerializableExtra(BF_DATA);
        if (bfBean != null) {
            time = bfBean.getMeasureDatetime();
            deviceType = bfBean.getDeviceType();
            measureTime = DateUtil.getFormatDate(time,"yyyy-MM-dd HH:mm");
            this.cholesterolTotal = bfBean.getCholesterolTotal();
            this.triglyceride = bfBean.getTriglyceride();
            this.hdl = bfBean.getHdl();
            this.ldl = bfBean.getLdl();
            String ueStr = bfBean.getSymptom();
            // Symptoms are stored as one "|"-separated string, so "a|b" becomes two labels; split
            // takes a regex, hence the escaped bar.
            if (!StringUtil.isNull(ueStr)) {
                String[] ue = ueStr.split("\\|");
                for (String untowardEffectStr : ue) {
                    untowardEffectChooseLists.add(untowardEffectStr);
                }
            }
            getDataValueCondition(bfBean);
        }
        tvDate.setText("测量时间：" + measureTime);
        if (cholesterolTotal == -1) {
            tvTotalCholesterol.setText("-");
        } else if (cholesterolTotal == 0) {
            tvTotalCholesterol.setText("<2.59");
        } else if (cholesterolTotal == 100) {
            if (deviceType==1)
                tvTotalCholesterol.setText(">10.36");
            else
                tvTotalCholesterol.setText(">12.93");
        } else {
            tvTotalCholesterol.setText(cholesterolTotal + "");
        }
        if (triglyceride == -1) {
            tvTriglyceride.setText("-");
        } else if (triglyceride == 0) {
            if (deviceType==1)
                tvTriglyceride.setText("<0.57");
            else
                tvTriglyceride.setText("<0.51");
        } else if (triglyceride == 100) {
            if (deviceType==1)
                tvTriglyceride.setText(">5.65");
            else
                tvTriglyceride.setText(">7.34");
        } else {
            tvTriglyceride.setText(triglyceride + "");
        }
        if (hdl == -1) {
            tvHighDensityLipoprotein.setText("-");
        } else if (hdl == 0) {
            tvHighDensityLipoprotein.setText("<0.39");
        } else if (hdl == 100) {
            tvHighDensityLipoprotein.setText(">2.59");
        } else {
            tvHighDensityLipoprotein.setText(hdl + "");
        }
        // A missing LDL is estimated only on device type 1, and only when the other three values
        // allow it.
        if (ldl == -1) {
            if (deviceType==1) {
                // Each pair here has one value pushing the estimate up and the other pushing it
                // down (for example, cholesterol above range with HDL above range), so no bound
                // can be shown; any missing input also gives "-".
                if ((this.triglyceride == 0 && this.hdl == 100) ||
                        (this.triglyceride == 100 && this.hdl == 0) ||
                        (this.cholesterolTotal == 100 && this.triglyceride == 100) ||
                        (this.cholesterolTotal == 100 && this.hdl == 100) ||
                        (this.cholesterolTotal == 0 && this.triglyceride == 0) ||
                        (this.cholesterolTotal == 0 && this.hdl == 0) ||
                        this.cholesterolTotal == -1 || this.triglyceride == -1 || this.hdl == -1) {//评估值高或低
                    tvLowDensityLipoprotein.setText("-");
                } else {
                    // Out-of-range codes are swapped for the bound they display, so cholesterol 0
                    // becomes 2.59. These locals shadow the fields, which keep the raw codes for
                    // the prefix check below.
                    double totalCholesterol = this.cholesterolTotal==0?2.59:(this.cholesterolTotal==100?10.36:this.cholesterolTotal);
                    double hdl = this.hdl==0?0.39:(this.hdl==100?2.59:this.hdl);
                    double triglyceride = this.triglyceride==0?0.57:(this.triglyceride==100?5.65:this.triglyceride);
                    // Friedewald estimate in mmol/L. For example, cholesterol 0, HDL 1.0 and
                    // triglyceride 1.5 give 2.59 − 1.0 − 0.68 = 0.91, shown as "<0.91".
                    double result = totalCholesterol - hdl - (triglyceride / 2.2);
                    if (result <= 0) {
                        tvLowDensityLipoprotein.setText("-");
                    } else {
                        String val = String.format("%.2f",result).toString();
                        // "<" is used when cholesterol is below range or triglyceride or HDL is
                        // above it; every other case gets ">", including when all three are real
                        // readings.
                        if (this.cholesterolTotal != 0 &&
                                this.triglyceride != 100 &&
                                this.hdl != 100)
                            tvLowDensityLipoprotein.setText(">" + val);
                        else
                            tvLowDensityLipoprotein.setText("<" + val);
                    }
                }
            } else
                tvLowDensityLipoprotein.setText("-");
        } else if (ldl == 0) {
            tvLowDensityLipoprotein.setText("<1.29");
        } else if (ldl == 100) {
            tvLowDensityLipoprotein.setText(">5.18");
        } else {
            tvLowDensityLipoprotein.setText(ldl + "");
        }
        // Shows any labels parsed from the stored record.
        refreshUE();
    }

    /**
     * Sends the four raw values, sentinel codes included, with type 2; the reply fills
     * tvBfCondition through rq_dataCondition's listener.
     */
    private void rqCondition() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 2);
            jsonObject.put("cholesterolTotal", cholesterolTotal);
            jsonObject.put("triglyceride", triglyceride);
            jsonObject.put("hdl", hdl);
            jsonObject.put("ldl", ldl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_dataCondition.post(jsonObject);
    }

    /**
     * The left title action closes the screen; the right one saves.
     */
    @Override
    protected void initValue() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                BloodFatAnalyzeActivity.this.finish();
            }

            @Override
            public void onRightClick() {
                saveData();
            }
        });
    }

    @Override
    protected void initRequest() {
        // Its replies fill untowardEffectLists, the option list handed to the label dialog.
        rq_untowardEffect = new JsonRequestProxy(MedicineURL.getUntowardEffectURL());
        rq_untowardEffect.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String json) {

            }

            @Override
            public void onResponseSuccess(String json) {
            }

            @Override
            public void onResult(String json) {
                String result = mDataParser.getValue(json, "result", String.class);
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(json, "data", String.class);
                    // The label list sits under the "monitor_adverse_reaction_dict" key inside
                    // data, the same key rqUntowardEffect asks for.
                    String bg = mDataParser.getValue(data, "monitor_adverse_reaction_dict", String.class);
                    if (!StringUtil.isEmpty(data)) {
                        List<UntowardEffectBean> untowardEffectBeans = mDataParser.parseList(bg, UntowardEffectBean.class);
                        if (untowardEffectBeans != null) {
                            for (UntowardEffectBean u : untowardEffectBeans) {
                                untowardEffectLists.add(u.getLabel());
                            }
                        }
                    }
                }
            }

            @Override
            public void onResponseError(String json) {
                ToastFactory.showToast(getActivity(), json, "请求失败!");
            }
        });
        // The save URL is built with the token read at this moment, which is why LoginReceiver
        // rebuilds the proxies after a login.
        rq_saveUA = new JsonRequestProxy(getActivity(), BloodFatURL.saveBatchedBF(mUserManager.getToken(getActivity())));
        rq_saveUA.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String json) {

            }

            @Override
            public void onResponseSuccess(String json) {

            }

            @Override
            public void onResult(String json) {
                // The server message is toasted on every reply, but only "success" closes the
                // screen.
                hideProgressDialog();
                String msg = mDataParser.getValue(json, "message", String.class);
                ToastFactory.showToast(getActivity(), msg);
                String result = mDataParser.getValue(json, "result", String.class);
                if ("success".equals(result)) {
                    // RESULT_OK lets the caller refresh.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResponseError(String json) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), json);
            }
        });
        rq_dataCondition = new JsonRequestProxy(getActivity(), URL.getMeasureDataStutas());
        rq_dataCondition.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String json) {

            }

            @Override
            public void onResponseSuccess(String json) {

            }

            @Override
            public void onResult(String json) {
                String result = mDataParser.getValue(json, "result", String.class);
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(json, "data", String.class);
                    DataConditionBean dataConditionBean = mDataParser.parseObject(data, DataConditionBean.class);
                    // The reply's signs drive the same status text that a stored record fills from
                    // its own fields.
                    getDataValueCondition(dataConditionBean);
                }
            }

            @Override
            public void onResponseError(String json) {

            }
        });
    }

    //根据接口返回值获取参数状态（正常、较高、偏低...）
    private void getDataValueCondition(DataConditionBean bean) {
        // Each fragment starts with a comma, so two flagged values give ",总胆固醇偏高,甘油三酯偏低" and
        // substring(1) drops the first comma.
        String str = "";
        str = str + getConditionStr("总胆固醇", bean.getCholesterolTotalSign());
        str = str + getConditionStr("甘油三酯", bean.getTriglycerideSign());
        str = str + getConditionStr("高密度脂蛋白", bean.getHdlSign());
        str = str + getConditionStr("低密度脂蛋白", bean.getLdlSign());
        if (StringUtil.isNull(str)) {
            tvBfCondition.setText("");
        } else {
            tvBfCondition.setText(str.substring(1));
        }
    }

    /**
     * Same as above for a stored record, whose signs become text by concatenation before they are
     * matched.
     */
    private void getDataValueCondition(BloodFatBean bloodFatBean) {
        String str = "";
        str = str + getConditionStr("总胆固醇", "" + bloodFatBean.getCholesterolTotalSign());
        str = str + getConditionStr("甘油三酯", "" + bloodFatBean.getTriglycerideSign());
        str = str + getConditionStr("高密度脂蛋白", "" + bloodFatBean.getHdlSign());
        str = str + getConditionStr("低密度脂蛋白", "" + bloodFatBean.getLdlSign());
        if (StringUtil.isNull(str)) {
            tvBfCondition.setText("");
        } else {
            tvBfCondition.setText(str.substring(1));
        }
    }

    /**
     * Returns "" for an empty sign, for "0" and for any unlisted code; codes 1 to 4 each give a
     * comma-led fragment with the parameter name and its wording.
     */
    private String getConditionStr(String paramStr, String sign) {
        String str = "";
        if (StringUtil.isNull(sign))
            return str;
        switch (sign) {
            case "0":
                break;
            case "1":
                str = "," + paramStr + "偏高";
                break;
            case "2":
                str = "," + paramStr + "偏低";
                break;
            case "3":
                str = "," + paramStr + "较高";
                break;
            case "4":
                str = "," + paramStr + "危险";
                break;
        }
        return str;
    }

    /**
     * In guide mode nothing is sent. The user is sent to login, and a receiver reruns saveData
     * once "action_login_success" arrives. Only the first accepted tap registers it.
     */
    private void saveData() {
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转至登录界面
                    dialog.cancel();
                    // onDestroy unregisters whatever receiver this field holds.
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
        }else{
            showProgressDialog("保存中...");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            try {
                // A new reading sends the full record with dataSource 1; a stored one is
                // identified only by bfIdNo, so just the id and symptom go out.
                if (bfBean==null){
                    jsonObject.put("dataSource", 1);
                    jsonObject.put("deviceType", deviceType);
                    jsonObject.put("measureDatetime", DateUtil.getTimeInMills(measureTime, "yyyy-MM-dd HH:mm"));
                    jsonObject.put("personIdNo", mUserManager.getPersonId());
                    jsonObject.put("cholesterolTotal", cholesterolTotal);
                    jsonObject.put("triglyceride", triglyceride);
                    jsonObject.put("hdl", hdl);
                    jsonObject.put("ldl", ldl);
                }else{
                    jsonObject.put("bfIdNo", bfBean.getBfIdNo());
                }
                String ueStr = "";
                if (untowardEffectChooseLists != null && untowardEffectChooseLists.size() > 0) {
                    for (String untowardEffectStr : untowardEffectChooseLists) {
                        ueStr = ueStr + untowardEffectStr + "|";
                    }
                    // Drops the trailing bar: ["a","b"] gives "a|b|" and then "a|b", the form
                    // initView splits.
                    ueStr = ueStr.substring(0, ueStr.length() - 1);//异常症状
                }
                jsonObject.put("symptom", ueStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The save endpoint takes a batch, so the single record is wrapped in an array.
            jsonArray.put(jsonObject);
            rq_saveUA.post(jsonArray.toString());
        }
    }

    //删除当前数据
    private void rqDeleteUa() {
        // Reached only with a stored record, which supplies the id; a fresh proxy is built on each
        // call because the id and token are part of its URL.
        showProgressDialog("正在删除...");
        rq_delete = new JsonRequestProxy(getActivity(),
                BloodFatURL.deleteBloodFat(bfBean.getBfIdNo(), mUserManager.getToken(getActivity())));
        rq_delete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String json) {

            }

            @Override
            public void onResponseSuccess(String json) {

            }

            @Override
            public void onResult(String json) {
                hideProgressDialog();
                String msg = mDataParser.getValue(json, "message", String.class);
                ToastFactory.showToast(getActivity(), msg);
                String result = mDataParser.getValue(json, "result", String.class);
                if ("success".equals(result)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResponseError(String json) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), json);
            }
        });
        rq_delete.get();
    }

    /**
     * Asks for one dictionary by key; the response handler reads the same key.
     */
    private void rqUntowardEffect() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("monitor_adverse_reaction_dict");
        rq_untowardEffect.post(jsonArray.toString());
    }

    /**
     * Receives clicks from the three views wired by the binder.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_add:
                chooseUntowardEffectDialog();
                break;
            case R.id.btn_re_measure:
                // For a stored record the measure screen is opened and RESULT_OK set before
                // closing; a new reading just closes.
                if (bfBean!=null){//重测
                    startActivity(new Intent(getActivity(),BloodFatMeasureActivity.class));
                    setResult(RESULT_OK);
                    finish();
                }
                finish();
                break;
            case R.id.btn_cancle:
                // Cancel deletes a stored record on the server and closes only after a successful
                // reply; a new reading, never saved, is simply left.
                if (bfBean!=null){//取消
                    rqDeleteUa();
                }else {
                    finish();
                }
                break;
        }
    }

    //异常反应选择
    private void chooseUntowardEffectDialog() {
        final UntowardEffectDialog untowardEffectDialog = DialogFactory.showUntowardEffectDialog(getActivity(), untowardEffectLists);
        untowardEffectDialog.setNoUeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The no-reaction button clears every selected label.
                untowardEffectChooseLists.clear();
                refreshUE();
                untowardEffectDialog.dismiss();
            }
        });
        untowardEffectDialog.setSaveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When canSave rejects, the dialog stays open and a toast asks for the other
                // reaction to be filled in.
                if (!untowardEffectDialog.canSave()) {
                    ToastFactory.showToast(getActivity(), "请填写其他不良反应");
                    return;
                }
                // The chosen labels are appended to the current selection rather than replacing
                // it.
                untowardEffectChooseLists.addAll(untowardEffectDialog.getUntowardEffectLists());
                refreshUE();
                untowardEffectDialog.dismiss();
            }
        });
    }

    /**
     * Builds a new adapter on each change instead of notifying the old one, then shows either the
     * grid or the empty text depending on whether any label is selected.
     */
    private void refreshUE() {
        uaUntowardEffectAdapter = new UAUntowardEffectAdapter(getActivity(), untowardEffectChooseLists);
        uaUntowardEffectAdapter.setDeleteItemListener(new UAUntowardEffectAdapter.OnDeleteItemListener() {
            @Override
            public void delete(int position) {
                // Removing by position and rebuilding keeps the grid in step with the list it
                // displays.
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
    protected void initEvent() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The label request is cancelled and the login receiver, if any, unregistered.
        rq_untowardEffect.cancel();
        if (loginSuccessReceiver != null)
            unregisterReceiver(loginSuccessReceiver);
    }

    // 登录成功之后重新保存信息
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                // Rebuilds the proxies so the save URL carries the token issued by the login, then
                // retries the save.
                initRequest();
                saveData();
            }
        }
    }
}

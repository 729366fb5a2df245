/*
 * Shows the body-fat and BMI values handed over as Intent string extras and picks a
 * weight-category picture from the BMI. It also asks the server for a score as soon as the screen
 * is created. Saving parses the strings into a BMI record, inserts it into BmiDBManager marked
 * unsynced and posts RefreshBMI on EventBus; when a network is available it then starts
 * BMISynchronizeService. The note link edits the symptom of the record held in bean, sending the
 * change to the server when connected or writing it locally as unsynced otherwise. In guide mode,
 * saving is replaced by a prompt that leads to login.
 */
package com.hk1949.gdp.device.bmi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bmi.data.db.BmiDBManager;
import com.hk1949.gdp.device.bmi.data.model.BMI;
import com.hk1949.gdp.device.bmi.ui.service.BMISynchronizeService;
import com.hk1949.gdp.device.data.model.LightDeviceData;
import com.hk1949.gdp.device.remind.RemindManageActivity;
import com.hk1949.gdp.event.RefreshBMI;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.widget.ChooseSymptomsDialog;
import com.hk1949.gdp.widget.DatePickerPopWindow3;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.util.Calendar;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

//添加体脂数据
public class AddBFDataActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Raw strings from the launching Intent. They are displayed and sent to the server as given,
     * and are parsed into numbers only when a record is built. A missing extra makes
     * Double.parseDouble throw NullPointerException, and a non-numeric one makes it throw
     * NumberFormatException.
     */
    String weight, bmi, fatPercentage, musclePercentage, waterPercentage, boneMass, visceralFatPercentage, bodyAge, BMR, gender;

    JsonRequestProxy rqSave;//保存数据的请求
    JsonRequestProxy rqUpdateBf;//更新 数据的请求
    JsonRequestProxy rq_score;//分数
    BmiDBManager mBodyFatDBManager;
    private TextView tv_time, tv_score, tv_remark;

    private TextView tvHint;

    View lay_time;

    private TextView tv_remind;

    private TextView tv_content;

    ImageView iv_des;
    String height;
    /**
     * Record built by rqAdd or by inflateBMIMeasure; null until one of them runs, and onClick
     * skips the note dialog while it is null.
     */
    BMI bean;
    /**
     * Record whose symptom is being edited; rqUpdateBf's onResult copies updateSyms into it after
     * the server accepts the change.
     */
    BMI updateBean;

    /**
     * Choices offered by the note dialog, which also receives the record's current symptom text.
     */
    String[] symptoms = new String[]{"无不适", "头痛", "抽搐", "头晕", "记忆力衰退", "肢体麻木", "夜尿增多", "心悸", "胸闷", "呕吐", "乏力", "神志不清", "注意力不集中"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bfdata);
        mBodyFatDBManager = BmiDBManager.getInstance(getActivity());
        Intent intent = getIntent();
        gender = intent.getStringExtra("gender");
        weight = intent.getStringExtra("weight");
        bmi = intent.getStringExtra("bmi");

        fatPercentage = intent.getStringExtra("fatPercentage");
        musclePercentage = intent.getStringExtra("musclePercentage");
        waterPercentage = intent.getStringExtra("waterPercentage");
        boneMass = intent.getStringExtra("boneMass");
        height = intent.getStringExtra("height");
        visceralFatPercentage = intent.getStringExtra("visceralFatPercentage");
        bodyAge = intent.getStringExtra("bodyAge");
        BMR = intent.getStringExtra("BMR");
        // initView must run first because it binds the views the rest of the method uses. initRQs
        // must run before rqScore, because rqScore sends through rq_score, which only initRQs
        // creates.
        initView();
        initRQs();
        rqScore();//查询分数
        // BMI bands choose the picture: below 18.5, up to 23.9, up to 27.9, and above. For
        // example, 24.5 fails the first two tests and takes the third image; 23.95 also lands in
        // the third band, because the second band's test is <= 23.9.
        double bmiD = Double.parseDouble(bmi);
        Logger.e("parseDouble", " bmiD value " + bmiD);
        if (bmiD < 18.5) {
            iv_des.setImageResource(R.drawable.guoqing);
        } else if (bmiD <= 23.9) {
            iv_des.setImageResource(R.drawable.zhengchang);
        } else if (bmiD <= 27.9) {
            iv_des.setImageResource(R.drawable.chaozhong);
        } else {
            iv_des.setImageResource(R.drawable.feipang);
        }

    }

    /**
     * Date and time shown on screen, with a 1-based month. initView sets them to the current
     * moment and the picker's confirm callback replaces them. The saved record's measureDatetime
     * comes from System.currentTimeMillis() instead of from these fields.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    /**
     * Pads month, day, hour and minute to two digits. For example, month 3, day 7 and 9:05 give
     * the year followed by 年03月07日, four spaces, then 09:05.
     */
    private void setTime() {

        String string_month = month < 10 ? "0" + month : month + "";
        String string_day = day < 10 ? "0" + day : day + "";
        String string_hour = hour < 10 ? "0" + hour : hour + "";
        String string_minute = minute < 10 ? "0" + minute : minute + "";

        tv_time.setText(year + "年" + string_month + "月" + string_day + "日" +"    " + string_hour + ":" + string_minute);
    }

    /**
     * Passes the current selection to the picker as a single digit string: year, then two-digit
     * month, day, hour and minute. For example, month 3, day 7 and 9:05 give the year followed by
     * 03070905.
     */
    private void chooseDate() {

        String string_month = month < 10 ? "0" + month : month + "";
        String string_day = day < 10 ? "0" + day : day + "";
        String string_hour = hour < 10 ? "0" + hour : hour + "";
        String string_minute = minute < 10 ? "0" + minute : minute + "";
        String selectDate = year + string_month + string_day + string_hour + string_minute;

        Logger.e("selectDate " + selectDate);
        final DatePickerPopWindow3 mPopWindow = new DatePickerPopWindow3(getActivity(), selectDate);

        // Dims the activity window to half opacity while the picker is open; the dismiss listener
        // and both callbacks set alpha back to 1.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);

        mPopWindow.showAtLocation((View) findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow3.Callback() {

            @Override
            public void yes() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                mPopWindow.dismiss();
                DatePickerPopWindow3.DatePickBean datePickBean = mPopWindow.getCurrentTime();
                year = datePickBean.year;
                month = datePickBean.month;
                day = datePickBean.day;
                hour= datePickBean.hour;
                minute=datePickBean.minute;
                setTime();
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                mPopWindow.dismiss();
            }
        });

    }

    /**
     * Opens the symptom picker on the given record. When connected, the new text goes to the
     * server and is written locally only after the server accepts it. When offline, the record is
     * updated locally at once, marked unsynced and given a fresh modify time.
     */
    private void showChooseSymptomsDialog(final BMI bean) {
        ChooseSymptomsDialog dialog = new ChooseSymptomsDialog(getActivity(), R.style.dialog_warn, symptoms, bean.getSymptom());
        dialog.setOnDataChangedListener(new ChooseSymptomsDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(String s) {
                try {
                    // updateBean is assigned before either branch runs because rqUpdateBf's
                    // onResult reads it later.
                    updateBean = bean;
                    if (NetworkUtil.getInstance(AddBFDataActivity.this).getNetworkState() == NetworkUtil.NETWORK_STATE.Connected) {
                        rqUpdate(bean.getBsIdNo(), s);
                    } else {
                        updateBean.setSymptom(s);
                        updateBean.setSync(LightDeviceData.SYNC_FLAG_UNSYNC);
                        updateBean.setModifyDatetime(System.currentTimeMillis());
                        BmiDBManager.getInstance(AddBFDataActivity.this).updateBean(updateBean);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the record key and the new symptom text. A null or empty selection sends nothing, so
     * neither the server nor the local record changes. updateSyms keeps the text until
     * rqUpdateBf's onResult applies it.
     */
    private void rqUpdate(int bsIdNo, String str) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("bsIdNo", bsIdNo);
        if (str != null && str.length() > 0) {
            obj.put("symptom", str);
            updateSyms = str;
            sendRQ(rqUpdateBf, obj);
        }
    }

    String updateSyms;

    /**
     * Sends the measurement strings to the save endpoint and builds bean from the same values.
     * rqSave's success handler then adds the server key to bean and inserts it locally. Some
     * server keys differ from the local variable names; for example, muscleWeight carries
     * musclePercentage. Both timestamps are read from the clock when this method is called.
     */
    private void rqAdd() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("personIdNo", mUserManager.getPersonId());
        params.put("gender", gender);
        params.put("weight", weight);
        params.put("bmi", bmi);
        params.put("fatPrecentage", fatPercentage);
        params.put("muscleWeight", musclePercentage);
        params.put("moisturePrecentage", waterPercentage);
        params.put("skeletonWeight", boneMass);
        params.put("height", height);
        params.put("basicMetabolism", BMR);
        params.put("measureDatetime", System.currentTimeMillis());
        params.put("modifyDatetime", System.currentTimeMillis());


        bean = new BMI();
        bean.setWeight(Double.parseDouble(weight));
        bean.setPersonIdNo(mUserManager.getPersonId());
        bean.setBasicMetabolism(Double.parseDouble(BMR));
        bean.setBmi(Double.parseDouble(bmi));
        bean.setBodyAge(Integer.parseInt(bodyAge));
        bean.setFatPrecentage(Double.parseDouble(fatPercentage));
        bean.setMoisturePrecentage(Double.parseDouble(waterPercentage));
        bean.setMuscleWeight(Double.parseDouble(musclePercentage));
        bean.setSkeletonWeight(Double.parseDouble(boneMass));
        bean.setMeasureDatetime(System.currentTimeMillis());
        bean.setModifyDatetime(System.currentTimeMillis());
        sendRQ(rqSave, params);
    }

    /**
     * Creates the three request proxies with the user's token and attaches their reply handlers.
     * This must happen before sendRQ is called on any of them.
     */
    private void initRQs() {
        rqSave = new JsonRequestProxy(URL.saveBMI(mUserManager.getToken()));
        rqSave.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseLocal(String jsonStringData) {

            }

            @Override
            public void onResponseSuccess(String jsonStringData) {
                JSONObject jsonData = AddBFDataActivity.this.getSussessJSON(jsonStringData);
                if (jsonData != null) {
                    try {
                        int bsIdNo = jsonData.getInt("data");
                        bean.setBsIdNo(bsIdNo);
                        mBodyFatDBManager.insert(bean, mUserManager.getPersonId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ToastFactory.showToast(getActivity(), "保存成功");
                    finish();
                    EventBus.getDefault().post(new RefreshBMI());
                }
            }
        });
//BMI评分
        rq_score = new JsonRequestProxy(URL.queryABmiScore(mUserManager.getToken()));
        // The score reply is handled in onResult, and the progress dialog is hidden on both result
        // and error; the empty callbacks do nothing.
        rq_score.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String jsonStringData) {
                hideProgressDialog();
                scoreResponse(jsonStringData);
            }

            @Override
            public void onResponseError(String errorMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errorMessage);
            }

            @Override
            public void onResponseLocal(String jsonStringData) {

            }

            @Override
            public void onResponseSuccess(String jsonStringData) {
            }
        });
        rqUpdateBf = new JsonRequestProxy(URL.updateBMI(mUserManager.getToken()));
        // On a confirmed update, the pending text is copied into updateBean before the local
        // update, so the stored record matches what the server accepted.
        rqUpdateBf.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String jsonStringData) {
                hideProgressDialog();
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), jsonStringData);
                if (jsonObject != null) {
                    ToastFactory.showToast(getActivity(), "保存成功");
                    updateBean.setSymptom(updateSyms);
                    BmiDBManager.getInstance(getActivity()).updateBean(updateBean);
                }
            }

            @Override
            public void onResponseError(String errorMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errorMessage);
            }

            @Override
            public void onResponseLocal(String jsonStringData) {

            }

            @Override
            public void onResponseSuccess(String jsonStringData) {
            }
        });
    }

    /**
     * Asks the server to score the current values, using the same field names as the save request
     * but no timestamps. scoreResponse shows the result. If building the JSON throws, the error is
     * only printed and nothing is sent.
     */
    private void rqScore() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("basicMetabolism", BMR);
            obj.put("bmi", bmi);
            obj.put("gender", gender);
            obj.put("fatPrecentage", fatPercentage);
            obj.put("height", height);
            obj.put("moisturePrecentage", waterPercentage);
            obj.put("muscleWeight", musclePercentage);
            obj.put("personIdNo", mUserManager.getPersonId());
            obj.put("skeletonWeight", boneMass);
            obj.put("weight", weight);
            sendRQ(rq_score, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the result views and shows every value except fat percentage through
     * NumberUtil.formatValue with the pattern #####0.0; fat percentage is shown exactly as
     * received. It then sets the displayed time to the current moment.
     */
    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("测量结果");
        setRightText("保存", this);
        TextView tv_weight, tv_BMI, tv_fatPercentage, tv_musclePercentage, tv_waterPercentage, tv_bodyAge, tv_BMR, tv_boneMass;
        tv_weight = (TextView) findViewById(R.id.weight);
        tv_BMI = (TextView) findViewById(R.id.BMI);
        tv_fatPercentage = (TextView) findViewById(R.id.fatPercentage);
        tv_musclePercentage = (TextView) findViewById(R.id.musclePercentage);
        tv_waterPercentage = (TextView) findViewById(R.id.waterPercentage);
        tv_boneMass = (TextView) findViewById(R.id.boneMass);
        tv_bodyAge = (TextView) findViewById(R.id.bodyAge);
        tv_BMR = (TextView) findViewById(R.id.BMR);

        tv_time = (TextView) findViewById(R.id.tv_date);
        iv_des = (ImageView) findViewById(R.id.iv_des);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_remind = (TextView) findViewById(R.id.tv_remind);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_remark.setText(Html.fromHtml("<u>标记</u>"));
        tv_remind.setText(Html.fromHtml("<u>提醒</u>"));

        tv_fatPercentage.setText(fatPercentage);

        tv_weight.setText(NumberUtil.formatValue(weight,"#####0.0"));
        tv_BMI.setText(NumberUtil.formatValue(bmi,"#####0.0"));
        tv_musclePercentage.setText(NumberUtil.formatValue(musclePercentage,"#####0.0"));
        tv_waterPercentage.setText(NumberUtil.formatValue(waterPercentage,"#####0.0"));
        tv_boneMass.setText(NumberUtil.formatValue(boneMass,"#####0.0"));
        tv_bodyAge.setText(NumberUtil.formatValue(bodyAge,"#####0.0"));
        tv_BMR.setText(NumberUtil.formatValue(BMR,"#####0.0"));


        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added to keep month in 1–12 for the label and for
        // the picker string.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour=calendar.get(Calendar.HOUR_OF_DAY);
        minute=calendar.get(Calendar.MINUTE);
        tv_remark.setOnClickListener(this);
        tv_remind.setOnClickListener(this);
        setTime();
    }

    /**
     * Routes the note link, the reminder link and the title-bar save text to their actions.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_remark: {
                if (bean != null) {
                    showChooseSymptomsDialog(bean);
                }
            }
            break;
            case R.id.tv_remind: {
                Intent i = new Intent(getActivity(), RemindManageActivity.class);
                i.putExtra("type", 3);
                startActivity(i);
            }
            break;

            case R.id.lay_right_text:
                save();
                break;

        }


    }

    /**
     * In guide mode, shows a one-button dialog that leads to the login screen and returns without
     * saving. Otherwise it builds a fresh record, marks it unsynced and inserts it locally. Only a
     * successful insert closes the screen, posts RefreshBMI and, if a network is present, starts
     * the sync service with its action string. A failed insert shows a failure toast and keeps the
     * screen open.
     */
    private void save() {
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(),
                    "登录后可使用完整功能！");
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    startActivityForResult(intent, REQ_CODE_LOGIN);
                }
            });
            return;
        }
        inflateBMIMeasure();
        bean.setSync(LightDeviceData.SYNC_FLAG_UNSYNC);
        if (BmiDBManager.getInstance(this).insert(bean, mUserManager.getPersonId())) {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
            finish();
            EventBus.getDefault().post(new RefreshBMI());
            if (NetworkUtil.hasNetwork(this) && !AppConfig.isGuideMode()) {
                //启动BMI同步服务
                Intent it = new Intent(this, BMISynchronizeService.class);
                it.setAction("com.hk1949.anycare.bmi.ui.service.ACTION_BMI_SYNC");
                startService(it);
            }
        } else {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Replaces bean with a new record that has a random UUID, with every value parsed from the
     * Intent strings. Body age goes through Integer.parseInt, so a decimal string such as "25.0"
     * throws NumberFormatException before the insert. Both timestamps come from the clock when
     * this method is called.
     */
    private void inflateBMIMeasure() {
        bean = new BMI();
        bean.setUuid(UUID.randomUUID().toString());
        bean.setWeight(Double.parseDouble(weight));
        bean.setPersonIdNo(mUserManager.getPersonId());
        bean.setBasicMetabolism(Double.parseDouble(BMR));
        bean.setBmi(Double.parseDouble(bmi));
        bean.setHeight(Double.valueOf(height));
        bean.setBodyAge(Integer.parseInt(bodyAge));
        bean.setFatPrecentage(Double.parseDouble(fatPercentage));
        bean.setMoisturePrecentage(Double.parseDouble(waterPercentage));
        bean.setMuscleWeight(Double.parseDouble(musclePercentage));
        bean.setSkeletonWeight(Double.parseDouble(boneMass));
        bean.setMeasureDatetime(System.currentTimeMillis());
        bean.setModifyDatetime(System.currentTimeMillis());


    }

    /**
     * 处理评分结果
     *
     * @param jsonStringData
     */
    private void scoreResponse(String jsonStringData) {
        // Reads the data field of a successful reply as a double and shows its default text, so 85
        // appears as 85.0. When getSuccess returns null, the score text is left unchanged; a reply
        // without a numeric data field is only printed.
        JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), jsonStringData);

        if (jsonObject != null) {
            try {
                double score = jsonObject.getDouble("data");
                Logger.e("rq_score", " data value " + score);
                tv_score.setText(score + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }


}

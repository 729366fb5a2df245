/*
 * Lets the user review a blood-pressure reading, annotate it and store it. The reading comes from
 * intent extras (new reading) or from a serialized BloodPressure bean (edit mode). onCreate reads
 * the extras, builds the request proxies, sets the date fields and fills the views. The user can
 * pick a time, a measuring condition, drugs and symptoms; save() then either sends a guide-mode
 * user to log in or calls saveWithLoginSuccess(). When wave data is present, it is first written
 * to a file and uploaded, and the upload callback finishes the save. Saving writes to the local
 * database, posts RefreshBP, and starts the sync service when the network is connected.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.alioss.AliUploader;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bloodpressure.business.process.JudgeConditionProcessor;
import com.hk1949.gdp.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.gdp.device.bloodpressure.data.file.AFibFileHelper;
import com.hk1949.gdp.device.bloodpressure.data.model.AFibDataFilter;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.gdp.device.data.model.LightDeviceData;
import com.hk1949.gdp.event.RefreshBP;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.ChooseDrugDialog;
import com.hk1949.gdp.widget.ChooseSingleDialog;
import com.hk1949.gdp.widget.CustomLineChart;
import com.hk1949.gdp.widget.DatePickerPopWindow3;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the time, condition and add-drug rows and for both save controls through a
 * single onClick switch.
 */
public class AddBPDataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used only to log the picked time in the date picker callback; the on-screen time text is
     * built by setTime().
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日   HH:mm");
    /**
     * Choices offered by chooseSituation(); the picked string is shown in tv_isquite and saved as
     * the measure condition.
     */
    String[] conditions = {"安静状态", "激烈状态", "饮酒"};
    /**
     * drugs, drug_nums and drug_units are the three lists handed to ChooseDrugDialog, and the
     * dialog's callback indexes back into them.
     */
    String[] drugs = {"双氢克尿塞", "速尿", "引达帕胺", "心痛定", "尼群地平", "洛活喜", "波依定", "哌唑嗪", "高特灵", "开博通", "雅施达", "洛丁新"};
    String[] drug_nums = {"0.5", "1", "1.5", "2", "2.5", "3", "4", "4.5", "5", "5.5", "6", "6.5", "7", "7.5", "8", "8.5", "9", "9.5", "10.0"};
    /**
     * Order here fixes the order of the symptom grid cells and of names in the saved '|'-joined
     * symptom string.
     */
    String[] symptoms = {"无不适",
            "头痛",
            "抽搐",
            "头晕",
            "记忆力衰退",
            "肢体麻木",
            "夜尿增多",
            "心悸",
            "胸闷",
            "呕吐",
            "乏力",
            "神志不清",
            "注意力不集中",};
    /**
     * Calendar-style fields, with month 1-based (Calendar.MONTH + 1). They feed setTime(),
     * chooseDate() and rqUpdate(), and the picker's yes() callback overwrites them.
     */
    private int year, month, day, hour, minute;
    /**
     * One entry per symptoms element, built in initData(); the grid adapter's checkbox listener
     * flips the added flags in place.
     */
    ArrayList<MyAddedSymptom> symptom_data = new ArrayList<>();
    /**
     * Drugs picked in the dialog or parsed from the edited bean; updateAddedDrugLayout() redraws
     * the list from it.
     */
    ArrayList<MyAddedDrug> addedDrugs = new ArrayList<>();
    /**
     * Lets onResume() scroll to the top only on the first resume, not on later returns to this
     * screen.
     */
    boolean firstResume = true;
    /**
     * Bean built by inflateBloodPressureMeasure() for a new reading; the save response listener
     * stamps it with the server id.
     */
    BloodPressure tempSaveBean;
    /**
     * When true, back and a new save just finish(); otherwise they open BloodPressureActivity.
     */
    private boolean fromData;
    private AliUploader aliUploader;
    /**
     * Created on the first guide-mode save and unregistered in onDestroy() only if non-null, so it
     * is registered at most once.
     */
    private BroadcastReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;
    /**
     * Copied unchanged from the "dataSource" extra (-1 when absent) into every bean that is saved.
     */
    private int dataSource;
    /**
     * Measurement time from the caller; 0 means none was given and initData() falls back to the
     * current time.
     */
    private long measureDatetime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstResume = true;
        // All extras are read before initRQs() and initViews() because those use the token, the
        // edit bean and the readings.
        fromData = getIntent().getBooleanExtra("fromData", false);
        measureDatetime = getIntent().getLongExtra("measureDatetime", 0);
        mEditBean = (BloodPressure) getIntent().getSerializableExtra("bean");
        dataSource = getIntent().getIntExtra("dataSource", -1);
        initRQs();
        // Edit mode is decided only by whether a "bean" extra exists; without one, readings come
        // from separate int extras and each defaults to its field's current value of 0.
        if (!isEditMode()) {
            gaoya = getIntent().getIntExtra("gaoya", gaoya);
            diya = getIntent().getIntExtra("diya", diya);
            xinlv = getIntent().getIntExtra("xinlv", xinlv);
            afib = getIntent().getIntExtra("afib", afib);
            aFibData = getIntent().getStringExtra("aFibData");
        } else {
            mEditBean = (BloodPressure) getIntent().getSerializableExtra("bean");
            gaoya = mEditBean.getSbp();
            diya = mEditBean.getDbp();
            xinlv = mEditBean.getPulseRate();
            afib = mEditBean.getAfib();
        }
        // A zero systolic or diastolic value only raises a warning toast here;
        // saveWithLoginSuccess() later refuses to save such a reading.
        exceptionData();
        // In edit mode the date fields start at the bean's measure time; otherwise they start at
        // the current time.
        Calendar c = Calendar.getInstance();
        if (isEditMode())
            c.setTimeInMillis(mEditBean.getMeasureDatetime());
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        // Views must exist before initData() fills them and before getMedicineUsed() redraws the
        // drug rows.
        setContentView(R.layout.activity_add_bpdata);
        initViews();
        initData();
        if (!isEditMode())
            playVoice();
        if (isEditMode())
            getMedicineUsed(mEditBean.getMedicineUsed());
    }

    private void exceptionData() {
        if (gaoya == 0 || diya == 0) {
            Toast.makeText(getActivity(), "测量数据异常", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses "name,num,unit" entries joined by '|' into addedDrugs. For example, "A,1,mg|B,2"
     * yields A (1 mg) and B (2) with a null unit.
     */
    private void getMedicineUsed(String medicineUsed) {
        try {
            Logger.e("mars", "medicineUsed " + medicineUsed);
            // The '|' is escaped because split() takes a regular expression.
            String[] drugArray = medicineUsed.split("\\|");
            Logger.e("mars", "drugArray length " + drugArray.length);
            for (String drug : drugArray) {
                Logger.e("mars", "drug " + drug);
                String[] drug_array = drug.split(",");
                String name = drug_array[0];
                String num = drug_array[1];
                MyAddedDrug addedDrug = new MyAddedDrug();
                addedDrug.drugName = name;
                addedDrug.num = num;
                // A missing unit is tolerated: the exception is caught per entry and unit stays
                // null, which later prints as "null" in the row text.
                try {
                    addedDrug.unit = drug_array[2];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addedDrugs.add(addedDrug);
            }
            updateAddedDrugLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // No voice prompt is played for any range.
    private void playVoice() {
        int ssy = gaoya;
        int dsy = diya;
        if ((ssy >= 90 || dsy >= 60) && ssy < 140) {
            int diastolic = dsy;
        }
    }

    /**
     * Edit mode holds exactly while mEditBean is non-null; no code in this class clears the field
     * after onCreate.
     */
    private boolean isEditMode() {
        return mEditBean != null;
    }

    /**
     * Request proxies bound to the user's token at creation; LoginReceiver rebuilds them after
     * login so they carry the new token.
     */
    JsonRequestProxy rqSave;
    JsonRequestProxy rqUpdate;

    private void initRQs() {
        rqSave = new JsonRequestProxy(URL.saveBP(mUserManager.getToken()));
        rqSave.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                // getSussessJSON() returns null for a response it does not accept, and then
                // nothing further runs.
                JSONObject json = getSussessJSON(response);
                if (json != null) {
                    try {
                        // The server returns the new record id in "data". It is stored on the
                        // bean, which is then inserted locally as already synced.
                        int id = json.getInt("data");
                        tempSaveBean.setBpIdNo(id);
                        tempSaveBean.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                        BloodPressureDBManager.getInstance().insert(tempSaveBean, mUserManager.getPersonId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ToastFactory.showToast(getActivity(), "保存成功");
                    EventBus.getDefault().post(new RefreshBP());
                    // A new reading always leads to the blood-pressure main screen, whatever
                    // fromData says.
                    startBPMainScreen();
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });
        // The update listener marks the edited bean as synced, updates it locally, and returns
        // RESULT_OK to the caller.
        rqUpdate = new JsonRequestProxy(URL.updateBP(mUserManager.getToken()));
        rqUpdate.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                JSONObject json = getSussessJSON(response);
                if (json != null) {
                    ToastFactory.showToast(getActivity(), "保存成功");
                    tempSaveBean.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                    BloodPressureDBManager.getInstance().updateBean(tempSaveBean);
                    EventBus.getDefault().post(new RefreshBP());
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            }

            @Override
            public void onResponseLocal(String response) {
            }
        });
    }

    /**
     * Bean being edited; it is read twice in onCreate, and its fields are overwritten by
     * inflateEditBean() on save.
     */
    BloodPressure mEditBean;

    @Override
    protected void onResume() {
        super.onResume();
        // The scroll is posted rather than run inline, so it takes effect after the pending layout
        // pass instead of being undone by it.
        if (firstResume) {
            firstResume = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, 0);
                }
            }, 0);
        }
    }

    private void initData() {
        // A caller-supplied time is shown as yyyy-MM-dd HH:mm. Otherwise selectedTime is the
        // current time, and the label comes from the date fields via setTime().
        if (measureDatetime != 0) {
            selectedTime = measureDatetime;
            tv_time.setText(DateUtil.getFormatDate(selectedTime, "yyyy-MM-dd HH:mm"));
        } else {
            selectedTime = System.currentTimeMillis();
            setTime();
        }
        tv_shousuoyavalue.setText("" + gaoya);
        tv_shuzhangyavalue.setText("" + diya);
        tv_xinlvvalue.setText("" + xinlv);
        // Maps the afib flag to the row: -1 hides it, 0 and 1 get their own labels, and any other
        // value shows "-".
        if (afib == -1) {
            lay_afib.setVisibility(View.GONE);
        } else if (afib == 0) {
            tv_afibvalue.setText("无");
        } else if (afib == 1) {
            tv_afibvalue.setText("异常");
        } else {
            tv_afibvalue.setText("-");
        }
        // The status image is chosen from the systolic and diastolic values alone.
        JudgeConditionProcessor.setBPImageView(gaoya, diya, iv_des);
        // Symptoms are stored '|'-joined; in edit mode the stored ones start checked.
        List<String> symptom_array = new ArrayList<>();
        if (isEditMode() && !StringUtil.isNull(mEditBean.getSymptom()))
            symptom_array = Arrays.asList(mEditBean.getSymptom().split("\\|"));
        // Builds one row per entry in symptoms, in array order.
        for (int i = 0; i < symptoms.length; i++) {
            MyAddedSymptom symptom = new MyAddedSymptom();
            symptom.added = symptom_array.contains(symptoms[i]);
            symptom.name = symptoms[i];
            symptom_data.add(symptom);
        }
        // The adapter is attached only after symptom_data is filled, so getCount() sees every row
        // from the first layout.
        gridview.setAdapter(mGridAdapter);
        if (isEditMode()) {
            if (!TextUtils.isEmpty(mEditBean.getMeasureCondition()))
                tv_isquite.setText(mEditBean.getMeasureCondition());
        }
        // The wave chart and uploader are set up only when wave data arrived; a save with wave
        // data goes through this uploader.
        if (!StringUtil.isNull(aFibData)) {
            initDatasOnMPAndroidChart(aFibData);
            aFibView.setVisibility(View.VISIBLE);
            aliUploader = new AliUploader(getActivity());
            aliUploader.setOnUploadListener(new AliUploader.OnUploadListener() {
                @Override
                public void onSuccess(Vector<String> urls) {
                    // Only the first uploaded object is used; its signed public URL becomes the
                    // bean's ECG path.
                    aFibDataPath = aliUploader.getPublicSignUrl("hkfs", urls.get(0));
                    // The save is posted to the main handler so its toasts, database work and
                    // navigation run on the UI thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveWithLoginSuccess();
                        }
                    });
                }

                @Override
                public void onFailed() {
                    hideProgressDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastFactory.showToast(getActivity(), "上传波形数据失败，请重试!");
                        }
                    });
                }
            });
        }
    }

    /**
     * Symptom grid adapter backed by symptom_data; checking a box updates the matching
     * MyAddedSymptom, which the save methods read.
     */
    private BaseAdapter mGridAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View contentView, ViewGroup arg2) {
            View row;
            // A new row is inflated on every call and contentView is ignored, so a row never
            // carries another position's listener.
            row = LayoutInflater.from(getActivity()).inflate(R.layout.symptom_checkbox, null);
            CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox);
            TextView textView = (TextView) row.findViewById(R.id.textview);
            // The checked state is set before the listener is attached, so restoring the state
            // does not write back into symptom_data.
            checkBox.setChecked(symptom_data.get(position).added);
            textView.setText(symptom_data.get(position).name);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    MyAddedSymptom symptom = symptom_data.get(position);
                    symptom.added = arg1;
                }
            });
            return row;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        // One cell per symptom; getItem and getItemId return placeholders because nothing reads
        // them.
        @Override
        public int getCount() {
            return symptom_data.size();
        }
    };

    GridView gridview;

    /**
     * Draws the wave as a smooth line with one point per sample, using the sample index as the x
     * value.
     */
    private void initDatasOnMPAndroidChart(String aFibRawData) {
        double[] data = AFibDataFilter.getWaveData(aFibRawData);
        aFibView.setNoDataText("");
        aFibView.setNoDataTextDescription("");
        aFibView.setDescription("");
        // Calls zoom with scale factors 1 on both axes.
        aFibView.zoom(1F, 1F, ScreenUtil.getScreenWidth(getActivity()), 0f, YAxis.AxisDependency.RIGHT);
        // X轴
        final XAxis xAxis = aFibView.getXAxis();
        List<String> xVals = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            xVals.add(String.valueOf(i));
        }
        xAxis.setValues(xVals);
        xAxis.setDrawLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // 右边Y轴
        aFibView.getAxisRight().setEnabled(false);

        // 左边Y轴
        YAxis axisLeft = aFibView.getAxisLeft();
        axisLeft.setDrawLabels(false);
        // The y-axis is fixed to -4..4 rather than fitted to the data.
        axisLeft.setAxisMinValue(-4);
        axisLeft.setAxisMaxValue(4);
        // Entry takes (value, xIndex) here, pairing each sample with its label in xVals.
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            yVals.add(new Entry((float) data[i], i));
        }
        LineDataSet set = new LineDataSet(yVals, "房颤波形图");
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setLineWidth(2f);
        set.setColor(getResources().getColor(R.color.blue_3));

        LineData lineData = new LineData(xVals, set);
        aFibView.setData(lineData);
    }

    /**
     * One symptom cell: its display name and whether it is checked.
     */
    public static class MyAddedSymptom {
        public String name;
        public boolean added = false;
    }

    /**
     * One picked drug. num and unit are kept as the dialog's strings and joined with ',' when
     * saved.
     */
    private class MyAddedDrug {
        public String drugName;
        public String num;
        public String unit;
    }

    /**
     * Builds the time label from the date fields, zero-padding month, day, hour and minute to two
     * digits, so month 3 shows as "03" and minute 7 as "07".
     */
    private void setTime() {
        String month_show = month < 10 ? "0" + month : "" + month;
        String day_show = day < 10 ? "0" + day : "" + day;
        String hour_show = hour < 10 ? "0" + hour : "" + hour;
        String minute_show = minute < 10 ? "0" + minute : "" + minute;
        String date = this.year + month_show + day_show + hour_show + minute_show;
        tv_time.setText(this.year + "-" + month_show + "-" + day_show + "- " + hour_show + ":" + minute_show);
    }

    View lay_time, lay_condition, lay_add_drug;
    private TextView tv_time, tv_shousuoyavalue, tv_shuzhangyavalue, tv_xinlvvalue, tv_afibvalue;
    private TextView tv_isquite;
    LinearLayout lay_added_drug;
    private LinearLayout lay_afib;
    ScrollView scrollView;
    private ImageView iv_des;
    private Button btn_save;
    private CustomLineChart aFibView;

    /**
     * Title text depends on edit mode; the header's right text and the bottom button both trigger
     * save().
     */
    private void initViews() {
        if (isEditMode())
            setTitle("修改血压数据");
        else
            setTitle("添加血压数据");
        setRightText("保存", this);
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        lay_condition = findViewById(R.id.lay_condition);
        lay_add_drug = findViewById(R.id.lay_add_drug);
        lay_time = findViewById(R.id.lay_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_shousuoyavalue = (TextView) findViewById(R.id.tv_shousuoyavalue);
        tv_shuzhangyavalue = (TextView) findViewById(R.id.tv_shuzhangyavalue);
        tv_xinlvvalue = (TextView) findViewById(R.id.tv_xinlvvalue);
        tv_afibvalue = (TextView) findViewById(R.id.tv_afibvalue);
        lay_afib = (LinearLayout) findViewById(R.id.lay_afib);
        tv_isquite = (TextView) findViewById(R.id.tv_isquite);
        iv_des = (ImageView) findViewById(R.id.iv_des);
        lay_added_drug = (LinearLayout) findViewById(R.id.lay_added_drug);
        gridview = (GridView) findViewById(R.id.gridview);
        btn_save = (Button) findViewById(R.id.btn_save);
        aFibView = (CustomLineChart) findViewById(R.id.aFibview);
        // onclick
        btn_save.setOnClickListener(this);
        lay_condition.setOnClickListener(this);
        lay_add_drug.setOnClickListener(this);
        lay_time.setOnClickListener(this);
    }

    /**
     * Screens opened from a data list just close; otherwise the user returns to
     * BloodPressureActivity.
     */
    @Override
    public void onBackPressed() {
        if (fromData)
            finish();
        else
            startBPMainScreen();
    }

    private void startBPMainScreen() {
        Intent intent = new Intent(this, BloodPressureActivity.class);
        // CLEAR_TOP finishes any activities above an existing BloodPressureActivity instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_time:
                chooseDate();
                break;
            case R.id.lay_condition:
                chooseSituation();
                break;
            case R.id.lay_add_drug:
                addDrug();
                break;
            case R.id.lay_right_text:
                save();
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    /**
     * Guide-mode users are sent to log in, and LoginReceiver repeats this call after login
     * succeeds. Logged-in users save directly or, when wave data exists, after it is written to a
     * file and uploaded.
     */
    private void save() {
        if (AppConfig.isGuideMode()) {
            NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    // Registers the receiver only on the first guide-mode save, so repeated taps
                    // do not add duplicate registrations.
                    if (loginSuccessReceiver == null) {
                        loginSuccessReceiver = new LoginReceiver();
                        loginReceiverFilter = new IntentFilter("action_login_success");
                        registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    startActivityForResult(intent, REQ_CODE_LOGIN);
                }
            });
        } else {
            // The progress dialog stays up across the upload; the upload callbacks hide it on
            // failure, and the new-reading save hides it at the end.
            showProgressDialog();
            if (StringUtil.isNull(aFibData)) {
                saveWithLoginSuccess();
            } else {
                // The file name combines the person id and the current millisecond time.
                String path = AFibFileHelper.getAFibRawDataFilePath(mUserManager.getPersonId() + "_" + System.currentTimeMillis());
                // The upload starts only if the wave data was written to the file.
                if (AFibFileHelper.saveAFibDataBySection(path, aFibData)) {
                    uploadPic(path);
                }
            }
        }
    }

    /**
     * Uploads one file into the "AFibData/" folder; the listener set on aliUploader receives the
     * result.
     */
    private void uploadPic(String picPath) {
        List<String> paths = new ArrayList<>();
        paths.add(picPath);
        aliUploader.uploadFiles(paths, "AFibData/", "hkfs");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginSuccessReceiver != null)
            unregisterReceiver(loginSuccessReceiver);
    }

    /**
     * Final save step, reached directly or after a successful upload. Edit mode updates the stored
     * bean and finishes; a new reading is inserted as a fresh bean. Both post RefreshBP and start
     * the sync service when connected and not in guide mode.
     */
    private void saveWithLoginSuccess() {
        // Readings with a zero systolic or diastolic value are rejected before any database write.
        if (gaoya == 0 || diya == 0) {
            Toast.makeText(getActivity(), "测量数据异常，请重新测量", Toast.LENGTH_LONG).show();
            return;
        }
        if (isEditMode()) {
            inflateEditBean();
            // The edited bean takes the new data source, and takes an ECG path only if an upload
            // produced one; it is marked unsynced so the sync service sends it.
            mEditBean.setDataSource(dataSource);
            if (aFibDataPath != null)
                mEditBean.setEcgPath(aFibDataPath);
            mEditBean.setSync(LightDeviceData.SYNC_FLAG_UNSYNC);
            // updateBean's return is treated as a changed-row count, and zero counts as failure.
            boolean insert = BloodPressureDBManager.getInstance().updateBean(mEditBean) != 0;
            if (insert) {
                Toast.makeText(this, "更新成功", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new RefreshBP());
                setResult(Activity.RESULT_OK, new Intent());
                finish();
                // Sync starts only with a connected network and outside guide mode; otherwise the
                // unsynced flag leaves the record for a later sync.
                if (NetworkUtil.getInstance(this).getNetworkState() == NetworkUtil.NETWORK_STATE.Connected && !AppConfig.isGuideMode()) {
                    /**
                     * 立刻启动同步
                     */
                    Intent intent = new Intent(this, BloodPressureSynchronizeService.class);
                    intent.setAction("com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC");
                    startService(intent);
                }
            } else {
                Toast.makeText(this, "更新失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Builds a fresh tempSaveBean with a new UUID; the ECG path may be null when no wave
            // data was uploaded.
            inflateBloodPressureMeasure();
            tempSaveBean.setDataSource(dataSource);
            tempSaveBean.setEcgPath(aFibDataPath);
            tempSaveBean.setSync(LightDeviceData.SYNC_FLAG_UNSYNC);
            // insert
            boolean insert = BloodPressureDBManager.getInstance().insert(tempSaveBean, UserManager.getInstance().getCurrentUser().getMemberIdNo());
            if (insert) {
                EventBus.getDefault().post(new RefreshBP());
                if (NetworkUtil.getInstance(this).getNetworkState() == NetworkUtil.NETWORK_STATE.Connected && !AppConfig.isGuideMode()) {
                    /**
                     * 立刻启动同步
                     */
                    Intent intent = new Intent(this, BloodPressureSynchronizeService.class);
                    intent.setAction("com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC");
                    startService(intent);
                }
            } else {
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            }
            // The dialog is hidden and the screen left even when the insert failed, after the
            // failure toast.
            hideProgressDialog();
            if (fromData)
                finish();
            else
                startBPMainScreen();
        }
    }

    /**
     * Serializes tempSaveBean for the save request in rqSave().
     */
    private DataParser dataParser = DataParserFactory.getDataParser();

    /**
     * Copies only the condition, drug string, symptom string and modify time into mEditBean; its
     * readings and measure time stay as loaded.
     */
    private void inflateEditBean() {
        String condition = TextUtils.isEmpty(tv_isquite.getText().toString()) ? "" : tv_isquite.getText().toString();
        StringBuffer sb_med = new StringBuffer();
        // Joins drugs as "name,num,unit" with '|' between entries, which is the format
        // getMedicineUsed() parses back.
        if (!this.addedDrugs.isEmpty()) {
            for (int i = 0; i < this.addedDrugs.size(); i++) {
                if (i != this.addedDrugs.size() - 1)
                    sb_med.append(this.addedDrugs.get(i).drugName + "," + this.addedDrugs.get(i).num + "," + this.addedDrugs.get(i).unit + "|");
                else
                    sb_med.append(this.addedDrugs.get(i).drugName + "," + this.addedDrugs.get(i).num + "," + this.addedDrugs.get(i).unit);
            }
            Logger.e("药品 " + sb_med.toString());
        }
        String condition_value = "";
        // Appends each checked name followed by '|', then trims the final separator. With two
        // checked names A and B, "A|B|" becomes "A|B"; with none checked the value stays "".
        if (!symptom_data.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < symptom_data.size(); i++) {
                MyAddedSymptom symptom = symptom_data.get(i);
                if (symptom.added)
                    sb.append(symptom.name + "|");
            }
            if (sb.length() > 0)
                condition_value = sb.subSequence(0, sb.length() - 1).toString();
            Logger.e("症状 " + condition_value);
        }
        mEditBean.setMeasureCondition(condition);
        mEditBean.setMedicineUsed(sb_med.toString());
        mEditBean.setSymptom(condition_value);
        mEditBean.setModifyDatetime(System.currentTimeMillis());
    }

    /**
     * Builds a new bean and posts it through rqSave; the listener from initRQs() handles the
     * reply.
     */
    private void rqSave() throws JSONException {
        inflateBloodPressureMeasure();
        rqSave.post(dataParser.toDataStr(tempSaveBean));
    }

    /**
     * Builds the strings the same way as inflateEditBean(), then creates a new bean with a random
     * UUID. Both its measure and modify times are selectedTime.
     */
    private void inflateBloodPressureMeasure() {
        String condition = TextUtils.isEmpty(tv_isquite.getText().toString()) ? "" : tv_isquite.getText().toString();
        StringBuffer sb_med = new StringBuffer();
        if (!this.addedDrugs.isEmpty()) {
            for (int i = 0; i < this.addedDrugs.size(); i++) {
                if (i != this.addedDrugs.size() - 1)
                    sb_med.append(this.addedDrugs.get(i).drugName + "," + this.addedDrugs.get(i).num + "," + this.addedDrugs.get(i).unit + "|");
                else
                    sb_med.append(this.addedDrugs.get(i).drugName + "," + this.addedDrugs.get(i).num + "," + this.addedDrugs.get(i).unit);
            }
            Logger.e("药品 " + sb_med.toString());
        }
        String condition_value = "";
        if (!symptom_data.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < symptom_data.size(); i++) {
                MyAddedSymptom symptom = symptom_data.get(i);
                if (symptom.added)
                    sb.append(symptom.name + "|");
            }
            if (sb.length() > 0)
                condition_value = sb.subSequence(0, sb.length() - 1).toString();
            Logger.e("症状 " + condition_value);
        }
        // Cancels any pending save request before tempSaveBean is replaced, so a late reply is not
        // applied to the new bean.
        showProgressDialog();
        rqSave.cancel();
        tempSaveBean = new BloodPressure();
        tempSaveBean.setDataSource(dataSource);
        tempSaveBean.setUuid(UUID.randomUUID().toString());
        tempSaveBean.setPersonIdNo(mUserManager.getPersonId());
        tempSaveBean.setDbp(diya);
        tempSaveBean.setSbp(gaoya);
        tempSaveBean.setPulseRate(xinlv);
        tempSaveBean.setAfib(afib);
        tempSaveBean.setMeasureCondition(condition);
        tempSaveBean.setSymptom(condition_value);
        tempSaveBean.setMeasureDatetime(selectedTime);
        tempSaveBean.setModifyDatetime(selectedTime);
        // The day range is computed by the bean from the measure time that was just set.
        tempSaveBean.setMeasureDayRange(tempSaveBean.getDayRangeByTime());
        tempSaveBean.setMedicineUsed(sb_med.toString());
    }

    /**
     * Sends the edit as JSON, with measureDayRange fixed at 4. Drugs are sent without units, and
     * the medicine and symptom keys are omitted when their lists are empty.
     */
    private void rqUpdate() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("bpIdNo", mEditBean.getBpIdNo());
        data.put("personIdNo", mUserManager.getPersonId());
        data.put("measureDayRange", 4);
        data.put("sbp", gaoya);
        data.put("dbp", diya);
        data.put("pulseRate", xinlv);
        data.put("afib", afib);
        data.put("modifyDatetime", System.currentTimeMillis());
        if (TextUtils.isEmpty(tv_isquite.getText()))
            data.put("measureCondition", "");
        else
            data.put("measureCondition", tv_isquite.getText());
        if (!this.addedDrugs.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < this.addedDrugs.size(); i++) {
                if (i != this.addedDrugs.size() - 1)
                    sb.append(this.addedDrugs.get(i).drugName + "," + this.addedDrugs.get(i).num + "|");
                else
                    sb.append(this.addedDrugs.get(i).drugName + "," + this.addedDrugs.get(i).num);
            }
            Logger.e("药品 " + sb.toString());
            data.put("medicineUsed", sb.toString());
        }
        if (!symptom_data.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < symptom_data.size(); i++) {
                MyAddedSymptom symptom = symptom_data.get(i);
                if (symptom.added)
                    sb.append(symptom.name + "|");
            }
            String condition_value = "";
            if (sb.length() > 0)
                condition_value = sb.subSequence(0, sb.length() - 1).toString();
            Logger.e("症状 " + condition_value);
            data.put("symptom", condition_value);
        }
        data.put("exceptionSign", false);

        // The measure time is rebuilt from the date fields with seconds and milliseconds zeroed,
        // so it lands on a whole minute.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        data.put("measureDatetime", c.getTimeInMillis());
        sendRQ(rqUpdate, data);
    }

    /**
     * Opens the picker at the current date fields, passed as a 12-digit yyyyMMddHHmm string. The
     * window is dimmed to alpha 0.5 while it shows.
     */
    private void chooseDate() {
        String month_show = month < 10 ? "0" + month : "" + month;
        String day_show = day < 10 ? "0" + day : "" + day;
        String hour_show = hour < 10 ? "0" + hour : "" + hour;
        String minute_show = minute < 10 ? "0" + minute : "" + minute;
        String date = this.year + month_show + day_show + hour_show + minute_show;
        Logger.e("selectDate " + date);
        final DatePickerPopWindow3 mPopWindow = new DatePickerPopWindow3(getActivity(), date);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation((View) findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The dismiss listener restores full opacity however the picker closes.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow3.Callback() {

            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                // yes() copies the picked fields back and updates selectedTime, which is the time
                // a new reading is saved with.
                DatePickerPopWindow3.DatePickBean bean = mPopWindow.getCurrentTime();
                year = bean.year;
                month = bean.month;
                day = bean.day;
                hour = bean.hour;
                minute = bean.minute;
                Logger.e("bean " + sdf.format(bean.getTime()));
                selectedTime = bean.getTime().getTime();
                setTime();
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Single-choice dialog; the picked condition is shown in tv_isquite, where the save methods
     * read it.
     */
    private void chooseSituation() {
        ChooseSingleDialog dialog = new ChooseSingleDialog(getActivity(), R.style.dialog_warn, conditions);
        dialog.setOnDataChangedListener(new ChooseSingleDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int position) {
                String condition = conditions[position];
                tv_isquite.setText(condition);
            }
        });
        dialog.show();
    }

    /**
     * Each confirmed pick appends a drug, so the same drug can appear more than once.
     */
    private void addDrug() {
        ChooseDrugDialog dialog = new ChooseDrugDialog(getActivity(), R.style.dialog_warn, drugs, drug_nums, drug_units);
        dialog.setOnDataChangedListener(new ChooseDrugDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int index, int index_num) {

            }

            // Only the three-index callback adds a drug; the two-index overload does nothing.
            @Override
            public void onDataChanged(int index, int index_num, int index_unit) {
                String name = drugs[index];
                String num = drug_nums[index_num];
                String unit = drug_units[index_unit];
                MyAddedDrug addedDrug = new MyAddedDrug();
                addedDrug.drugName = name;
                addedDrug.num = num;
                addedDrug.unit = unit;
                addedDrugs.add(addedDrug);
                updateAddedDrugLayout(); //添加布局
            }
        });
        dialog.show();
    }

    /**
     * Unit choices passed to ChooseDrugDialog; its third index selects from this array.
     */
    private String[] drug_units = {"片", "粒", "丸", "mg", "IU"};

    /**
     * Rebuilds the drug rows from scratch on every change, so the list on screen always mirrors
     * addedDrugs.
     */
    private void updateAddedDrugLayout() {
        lay_added_drug.removeAllViews();
        for (MyAddedDrug addedDrug : addedDrugs) {
            View row = getLayoutInflater().inflate(R.layout.added_drug_layout, null);
            TextView tv_name = (TextView) row.findViewById(R.id.tv_name);
            TextView tv_num = (TextView) row.findViewById(R.id.tv_num);
            TextView tv_delete = (TextView) row.findViewById(R.id.tv_delete);
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // MyAddedDrug does not override equals, so remove() drops this exact entry
                    // even when another has the same name and amount.
                    addedDrugs.remove(addedDrug);
                    updateAddedDrugLayout();
                }
            });
            tv_name.setText(addedDrug.drugName);
            tv_num.setText(addedDrug.num + addedDrug.unit);
            lay_added_drug.addView(row);
        }
    }

    /**
     * Raw wave data from the intent; the chart is drawn from it and it is written to a file before
     * upload.
     */
    private String aFibData;
    private String aFibDataPath;
    /**
     * Reading values: gaoya is saved via setSbp, diya via setDbp, xinlv as the pulse rate and afib
     * as the afib flag; -1 in afib hides its row.
     */
    private int gaoya, diya, xinlv, afib;
    private long selectedTime;

    /**
     * Resumes a save that was interrupted by the guide-mode login prompt once the login broadcast
     * arrives.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                // The uploader and its listener are created here even if initData() skipped them
                // because there was no wave data.
                aliUploader = new AliUploader(getActivity());
                aliUploader.setOnUploadListener(new AliUploader.OnUploadListener() {
                    @Override
                    public void onSuccess(Vector<String> urls) {
                        aFibDataPath = aliUploader.getPublicSignUrl("hkfs", urls.get(0));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                saveWithLoginSuccess();
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        hideProgressDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastFactory.showToast(getActivity(), "上传波形数据失败，请重试!");
                            }
                        });
                    }
                });
                // Request proxies are rebuilt so they use the token issued by the login, then
                // save() runs again.
                initRQs();
                save();
            }
        }
    }
}

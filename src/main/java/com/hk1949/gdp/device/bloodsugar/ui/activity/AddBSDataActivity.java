/*
 * Records one blood-sugar reading with its condition, time, two drug lists, food, exercise and
 * checked symptoms, then saves it. onCreate reads the value, condition and time from intent
 * extras, and when a BTInfo extra is present it connects to a meter and replaces the shown value
 * with the meter's latest record, closing the screen if none arrives within 10 seconds. Picker
 * dialogs append entries to in-memory lists, and each list's rows are rebuilt from scratch after
 * every change. The text in tvBSValue is shared state: showDatas parses it to colour the
 * background, and saving parses it again as the stored glucose. Saving flattens the lists into
 * pipe-separated strings on the shared BloodSugar object and inserts it locally as unsynced; in
 * guide mode a login screen runs first and a broadcast receiver finishes the save.
 */
package com.hk1949.gdp.device.bloodsugar.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.gdp.device.bloodsugar.ui.service.BloodSugarSynchronizeService;
import com.hk1949.gdp.device.data.model.LightDeviceData;
import com.hk1949.gdp.event.RefreshBS;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.widget.BaseLoadingProgressDialog;
import com.hk1949.gdp.widget.ChooseDrugDialog;
import com.hk1949.gdp.widget.ChooseSingleDialog;
import com.hk1949.gdp.widget.DatePickerPopWindow3;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.norvefen.android.DeviceType;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.BlueToothDeviceConnection;
import com.norvefen.android.bt.command.CommandDetectDevice;
import com.norvefen.android.bt.command.CommandGetDeviceUserLatestRecord;
import com.norvefen.android.bt.command.bpm.CommandRemoteStarting;
import com.norvefen.android.bt.handler.BlueToothCommandCallbackHandler;
import com.norvefen.android.bt.handler.BlueToothConnectionCallbackHandler;
import com.norvefen.tools.FirmwareVersion;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRecord;
import com.norvefen.tools.bg.BGValues;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRecord;
import com.norvefen.tools.bp.BPValues;
import com.norvefen.tools.bp.ReservationInfo;
import com.norvefen.tools.wt.hl620.WTRecord;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加血糖
 */
public class AddBSDataActivity extends BaseActivity implements View.OnClickListener{
    GridView gridview, conditionGridView;
    View lay_add_sport, lay_add_food, lay_add_drug, lay_add_drug2, lay_condition, lay_time, layoutChange;
    LinearLayout lay_added_sport, lay_added_food, lay_added_drug, lay_added_drug2;
    private LinearLayout lay_right_text;
    private TextView tv_condition, tv_time,tvRange, tvBSValue;
    /**
     * Month is 1-based (Calendar.MONTH + 1). These fields are seeded from the current clock in
     * onCreate, overwritten by the date picker, and used both to seed the picker and to render
     * tv_time.
     */
    private int year, month, day, hour, minute;
    /**
     * Index 0 to 4 into conditions. It selects the range text and the background bands, and it is
     * stored as the measure condition.
     */
    int condition_index;
    /**
     * Position in this array is the condition index, so the order must match the index checks in
     * initView, showBSConditionRange and showDatas.
     */
    String[] conditions = {"空腹", "餐前", "餐后", "睡前", "其他"};
    String[] drug1 = {"美吡达", "达美康", "优降糖", "克糖利", "亚莫利", "糖适平"};
    String[] drug2 = {"诺和灵", "优泌林", "长秀霖", "万邦林"};
    String[] drugUnite = {"片", "粒", "丸", "mg", "IU"};
    String[] foodUnite = {"kg"};
    String[] sportUnite = {"分钟"};
    /**
     * Picked amounts stay strings and are joined directly to a unit, so "1.5" with "mg" is saved
     * as "1.5mg".
     */
    String[] drug_nums = {"0.5", "1", "1.5", "2", "2.5", "3", "4", "4.5", "5", "5.5", "6", "6.5", "7", "7.5", "8", "8.5", "9", "9.5", "10.0"};
    String[] food = {"主食类", "蔬菜类", "果实类", "肉类", "奶制品", "蛋类"};
    String[] food_nums = {"0.1", "0.2", "0.3", "0.4", "0.5", "0.6", "0.7", "0.8", "0.9", "1.0"};
    String[] sport_mins = {"5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55", "60"};
    String[] sport = {"散步", "太极拳", "做体操", "羽毛球", "兵乓球", "健美操", "骑自行车", "爬楼", "跳绳"};

    /**
     * addedDrugs1 holds picks from drug1 and feeds medicValue; addedDrugs2 holds picks from drug2
     * and feeds insuValue.
     */
    ArrayList<MyAddedDrug> addedDrugs1 = new ArrayList<>();
    ArrayList<MyAddedDrug> addedDrugs2 = new ArrayList<>();
    ArrayList<MyAddedFood> addedFood = new ArrayList<>();
    ArrayList<MyAddedSport> addedSport = new ArrayList<>();
    DecimalFormat df = new DecimalFormat(".0");
    /**
     * Raw condition extra, -1 when absent; only initView reads it, to choose condition_index.
     */
    int condition = 0;
    JsonRequestProxy rqSave;
    /**
     * Filled by saveBloodSugarData. A value stays null, or keeps its earlier content, while its
     * source list is empty.
     */
    String medicValue;
    String insuValue;
    String symValue;
    String foodValue;
    String sportValue;
    String sUnite;
    BaseLoadingProgressDialog mProressDialog;
    /**
     * Single record object reused across saves. saveBloodSugarData fills its fields, and the
     * server callback adds the returned id and the sync flag.
     */
    BloodSugar blood = new BloodSugar();
    /**
     * Only used to log the picked time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5HH\u65f6mm\u5206");
    /**
     * Initial reading from the intent, -1 when the extra is missing; it only seeds tvBSValue.
     */
    float bsValue;
    BSDBManager mBSDBManager;
    /**
     * Set by closeConnection so that connection callbacks caused by a deliberate stop return
     * without toasting or finishing.
     */
    boolean forceStop = false;
    BlueToothDeviceConnection aCurrentBlueToothDeviceConnection = null;
    BTInfo aBTInfo = null;
    CommandRemoteStarting aCommandRemoteStarting;
    /**
     * iUserZone is sent with the latest-record command. iLastUserZone keeps the last confirmed
     * zone so a set-user timeout can roll back.
     */
    int iUserZone = 0;
    int iLastUserZone = 0;
    boolean bDiscoveryFinish = false;
    int iTotalUserZone = 1;
    /**
     * Starts as NONE and is reset to NONE on a detect timeout; the zone is attached to the
     * latest-record command only when this equals 1.
     */
    int iCurrentConnectedDeviceType = DeviceType.NONE;
    public static final String TAG = "Bluetooth";
    /**
     * Closes the screen if no record has been read from the device in time.
     */
    Runnable commandOutOfTime = new Runnable() {

        @Override
        public void run() {
            // Posted 10000 ms after the latest-record command is sent. A received record sets
            // getData and removes this callback, so the body only runs when nothing usable came
            // back, including when the meter answered with no record.
            if (!getData) {

                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                AddBSDataActivity.this.finish();
            }

        }

    };
    /**
     * Number of reconnects made after a failed connect; DeviceConnected allows it to reach 2.
     */
    int retryTime = 0;
    /**
     * Created lazily in save(); non-null means it is registered, and onDestroy unregisters it.
     */
    private BroadcastReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;
    private long time;
    /**
     * Epoch milliseconds of the measurement: the "date" extra (-1 if missing), later replaced by
     * the date picker. It is saved as the measure time.
     */
    private long measureDate;
    /**
     * True once a meter record has been shown; commandOutOfTime and DeviceConnectionLost only
     * close the screen while it is false.
     */
    boolean getData = false;

    /**
     * The extras must be read before initView, because initView formats measureDate, maps
     * condition and shows bsValue. The calendar fields are set after initView, so the date picker
     * first opens at the current time rather than at measureDate. The meter connection is started
     * last, and only when a BTInfo extra exists.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        mBSDBManager = BSDBManager.getInstance(getActivity());
        mBSDBManager.copyDB(Environment.getExternalStorageDirectory() + "/hkanycare/bs.db");
        bsValue = getIntent().getFloatExtra("bsValue", -1);
        condition = getIntent().getIntExtra("condition", -1);
        measureDate = getIntent().getLongExtra("date",-1);
        setContentView(R.layout.activity_add_bsdata);
        initView();
        initRQs();
        setListeners();
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        aBTInfo = getIntent().getParcelableExtra("BTInfo");
        if (aBTInfo != null) {
            getData();
        }
    }

    @Override
    public void showProgressDialog(String message) {
        if (mProressDialog != null && mProressDialog.isShowing()) {
            mProressDialog.dismiss();
            mProressDialog = null;
        }
        mProressDialog = new BaseLoadingProgressDialog(getActivity(), R.style.dialog_warn);
        mProressDialog.setCancelable(false);
        mProressDialog.setProgressDialogJint(message);
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (!getActivity().isDestroyed()) {
                mProressDialog.show();
            }

        }
    }

    @Override
    public void hideProgressDialog() {
        if (mProressDialog != null && mProressDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            mProressDialog.dismiss();
            mProressDialog = null;
        }
    }

    /**
     * Builds the server payload. saveBloodSugarData runs first so the pipe strings are current.
     * bloodGlucose is parsed from the displayed text, and Float.parseFloat throws
     * NumberFormatException if that text is not numeric. The reply is handled by the listener set
     * up in initRQs.
     */
    private void rqSave() throws JSONException {
        saveBloodSugarData();
        JSONObject object = new JSONObject();
        object.put("personIdNo", mUserManager.getPersonId());
        object.put("bloodGlucose", Float.parseFloat(tvBSValue.getText().toString()));
        object.put("measureCondition", condition_index);
        object.put("medicineUsed", medicValue);
        object.put("insulineUsed", insuValue);
        object.put("symptom", symValue);
        object.put("foodEat", foodValue);
        object.put("sportAmount", sportValue);
        object.put("exceptionSign", false);
        object.put("measureDatetime", time);
        sendRQ(rqSave, object);
    }

    private void saveBloodSugarData() {
        // Each entry becomes name,amount+unit, and entries are joined by "|" with no trailing
        // separator. Picking 美吡达 1 片 and then 亚莫利 0.5 mg gives "美吡达,1片|亚莫利,0.5mg".
        if (!addedDrugs1.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < addedDrugs1.size(); i++) {
                if (i != addedDrugs1.size() - 1) {
                    sb.append(addedDrugs1.get(i).drugName + "," + addedDrugs1.get(i).num + addedDrugs1.get(i).drugUnite + "|");
                } else {
                    sb.append(addedDrugs1.get(i).drugName + "," + addedDrugs1.get(i).num + addedDrugs1.get(i).drugUnite);
                }
            }
            Logger.e("\u836f\u54c11 " + sb.toString());
            medicValue = sb.toString();
        }
        // Same format for the second drug list, stored in insuValue.
        if (!addedDrugs2.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < addedDrugs2.size(); i++) {
                if (i != addedDrugs2.size() - 1) {
                    sb.append(addedDrugs2.get(i).drugName + "," + addedDrugs2.get(i).num + addedDrugs2.get(i).drugUnite + "|");
                } else {
                    sb.append(addedDrugs2.get(i).drugName + "," + addedDrugs2.get(i).num + addedDrugs2.get(i).drugUnite);
                }
            }
            Logger.e("\u836f\u54c12 "+sb.toString());
            insuValue = sb.toString();
        }
        // initView fills symptom_data with every symptom, so this branch always runs. Only checked
        // entries are appended as "name|", and the last "|" is cut: checking A and B gives "A|B|",
        // which becomes "A|B". With none checked, symValue becomes "".
        if (!symptom_data.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < symptom_data.size(); i++) {
                MyAddedSymptom s = symptom_data.get(i);
                if (s.added) {
                    sb.append(s.name + "|");
                }
            }
            String s = "";
            if (sb.length() > 0) {
                s = sb.subSequence(0, sb.length() - 1).toString();
            }
            Logger.e("\u75c7\u72b6 "+s);
            symValue = s;
        }
        // Food uses the same format, for example "主食类,0.2kg".
        if (!addedFood.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < addedFood.size(); i++) {
                if (i != addedFood.size() - 1) {
                    sb.append(addedFood.get(i).foodName + "," + addedFood.get(i).num + addedFood.get(i).unite + "|");
                } else {
                    sb.append(addedFood.get(i).foodName + "," + addedFood.get(i).num + addedFood.get(i).unite);
                }
            }
            Logger.e("\u98df\u7269 " + sb.toString());
            foodValue = sb.toString();
        }
        // Exercise uses the same format, for example "散步,30分钟".
        if (!addedSport.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < addedSport.size(); i++) {
                if (i != addedSport.size() - 1) {
                    sb.append(addedSport.get(i).sportName + "," + addedSport.get(i).num + addedSport.get(i).unite + "|");
                } else {
                    sb.append(addedSport.get(i).sportName + "," + addedSport.get(i).num + addedSport.get(i).unite);
                }
            }
            Logger.e("\u8fd0\u52a8 " + sb.toString());
            sportValue = sb.toString();
        }
        // The modify time is the current clock, while the measure time is measureDate. A fresh
        // UUID is set on every call, so each save is a new record.
        long time = System.currentTimeMillis();
        blood.setPersonIdNo(mUserManager.getPersonId());
        blood.setUuid(UUID.randomUUID().toString());
        blood.setBloodGlucose(Float.parseFloat(tvBSValue.getText().toString()));
        blood.setExceptionSign(false);
        blood.setFoodEat(foodValue);
        blood.setInsulineUsed(insuValue);
        blood.setMedicineUsed(medicValue);
        blood.setSportAmount(sportValue);
        blood.setSymptom(symValue);
        blood.setMeasureDatetime(measureDate);
        blood.setModifyDatetime(time);
        blood.setMeasureCondition(condition_index);
    }

    /**
     * The token is read when the proxy is built, which is why LoginReceiver calls this again after
     * a login.
     */
    private void initRQs() {
        rqSave = new JsonRequestProxy(URL.saveBS(mUserManager.getToken()));
        rqSave.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseSuccess(String response) {
                hideProgressDialog();
                // The "data" field is taken as the server id. The record is marked synced and
                // inserted under the person id. A JSONException skips those steps, but the success
                // toast, finish and RefreshBS post still run.
                JSONObject obj = getSussessJSON(response);
                if (obj != null) {
                    try {
                        int id = obj.getInt("data");
                        blood.setBsIdNo(id);
                        blood.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                        Logger.e("\u63d2\u5165id", " id " + mBSDBManager.insert(blood, mUserManager.getPersonId()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ToastFactory.showToast(getActivity(), "\u4fdd\u5b58\u6210\u529f");
                    finish();
                    EventBus.getDefault().post(new RefreshBS());
                } else {
                    ToastFactory.showToast(getActivity(), "\u4fdd\u5b58\u5931\u8d25");
                }
            }

            @Override
            public void onResponseError(String error) {
                super.onResponseError(error);
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String local) {

            }

        });
    }

    /**
     * Depends on measureDate, condition and bsValue having been read in onCreate.
     */
    private void initView() {
        setTitle("\u6dfb\u52a0\u8840\u7cd6\u6570\u636e");

        lay_add_sport = findViewById(R.id.lay_add_sport);
        lay_added_sport = (LinearLayout) findViewById(R.id.lay_added_sport);
        lay_add_food = findViewById(R.id.lay_add_food);
        lay_added_food = (LinearLayout) findViewById(R.id.lay_added_food);
        lay_add_drug2 = findViewById(R.id.lay_add_drug2);
        lay_added_drug2 = (LinearLayout) findViewById(R.id.lay_added_drug2);
        lay_add_drug = findViewById(R.id.lay_add_drug);
        lay_added_drug = (LinearLayout) findViewById(R.id.lay_added_drug);
        lay_condition = findViewById(R.id.lay_condition);
        tv_condition = (TextView) findViewById(R.id.tv_condition);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setText(DateUtil.getFormatDate(measureDate, "yyyy\u5e74MM\u6708dd\u65e5 HH\u65f6mm\u5206"));
        tvRange = (TextView) findViewById(R.id.tvRange);
        tvBSValue = (TextView) findViewById(R.id.tvBSValue);
        gridview = (GridView) findViewById(R.id.gridview);
        conditionGridView = (GridView) findViewById(R.id.condition_gridview);
        layoutChange = findViewById(R.id.layoutChange);
        lay_right_text = (LinearLayout) findViewById(R.id.lay_right_text);
        lay_right_text.setVisibility(View.VISIBLE);
        lay_time = findViewById(R.id.lay_time);
        lay_add_sport.setOnClickListener(this);
        lay_add_food.setOnClickListener(this);
        lay_time.setOnClickListener(this);
        lay_condition.setOnClickListener(this);
        lay_add_drug.setOnClickListener(this);
        lay_add_drug2.setOnClickListener(this);
        // Extras 0 to 3 map to the same index. A missing extra (-1) or any other value falls
        // through to index 4, the last condition.
        if (condition == 0) {
            condition_index = 0;
            tv_condition.setText("\u7a7a\u8179");
        } else if (condition == 1) {
            condition_index = 1;
            tv_condition.setText("\u9910\u524d");
        } else if (condition == 2) {
            condition_index = 2;
            tv_condition.setText("\u9910\u540e");
        } else if (condition == 3) {
            condition_index = 3;
            tv_condition.setText("\u7761\u524d");
        } else {
            condition_index = 4;
            tv_condition.setText("\u5176\u4ed6");
        }
        // Order matters: tvBSValue must be filled before showDatas, which parses it to choose the
        // background.
        showBSConditionRange(condition_index);
        tvBSValue.setText(NumberUtil.formatValue(bsValue, "#####0.0"));
        showDatas();
        // Builds one unchecked entry per symptom in array order, so grid position equals symptoms
        // index. The adapter is set only after the list is complete.
        for (int i = 0; i < symptoms.length; i++) {
            MyAddedSymptom my = new MyAddedSymptom();
            my.added = false;
            my.name = symptoms[i];
            symptom_data.add(my);
        }
        gridview.setAdapter(mGridAdapter);
    }

    /**
     * Indices 0, 1, 3 and 4 show the 3.9-6.1 range and index 2 shows 3.9-10.0; any other index
     * leaves the text unchanged.
     */
    private void showBSConditionRange(int condition_index) {
        if (condition_index == 0) {
            tvRange.setText("\u7a7a\u8179\u6b63\u5e38\u8303\u56f4:3.9-6.1");
        } else if (condition_index == 1) {
            tvRange.setText("\u9910\u524d\u6b63\u5e38\u8303\u56f4:3.9-6.1");
        } else if (condition_index == 2) {
            tvRange.setText("\u9910\u540e\u6b63\u5e38\u8303\u56f4:3.9-10.0");
        } else if (condition_index == 3) {
            tvRange.setText("\u7761\u524d\u6b63\u5e38\u8303\u56f4:3.9-6.1");
        } else if (condition_index == 4) {
            tvRange.setText("\u5176\u4ed6\u6b63\u5e38\u8303\u56f4:3.9-6.1");
        }
    }

    /**
     * Order defines the grid positions and the order of names in the saved symptom string.
     */
    String[] symptoms = new String[]{"\u65e0\u4e0d\u9002", "\u4e09\u591a", "\u4e4f\u529b", "\u5455\u5410", "\u547c\u5438\u5feb",
            "\u773c\u4e0b\u9677", "\u5934\u75db", "\u660f\u8ff7", "\u62bd\u6410", "\u51fa\u6c57", "\u9965\u997f",
            "\u5fc3\u60b8"};
    ArrayList<MyAddedSymptom> symptom_data = new ArrayList<>();
    /**
     * Backs the symptom grid directly from symptom_data; getItem and getItemId return placeholders
     * and are not used for lookups here.
     */
    private BaseAdapter mGridAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return symptom_data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored. Because of that,
            // setChecked runs before any listener exists and cannot write stale state back. The
            // listener then stores each toggle into the entry at this position, which
            // saveBloodSugarData reads.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.symptom_checkbox, null);
            CheckBox cb = (CheckBox) v.findViewById(R.id.checkbox);
            TextView tv = (TextView) v.findViewById(R.id.textview);

            cb.setChecked(symptom_data.get(position).added);
            tv.setText(symptom_data.get(position).name);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    symptom_data.get(position).added = isChecked;
                }
            });
            return v;
        }
    };
    /**
     * Passing this makes a tap on the save text reach onClick under lay_right_text, which calls
     * save().
     */
    private void setListeners() {
        setLeftImageButtonListener(finishActivity);
        setRightText("\u4fdd\u5b58", this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_add_sport:
                addSport();
                break;
            case R.id.lay_add_food:
                addFood();
                break;
            case R.id.lay_add_drug2:
                addDrug2();
                break;
            case R.id.lay_add_drug:
                addDrug();
                break;
            case R.id.lay_condition:
                chooseSituation();
                break;
            case R.id.lay_time:
                chooseDate();
                break;
            case R.id.iv_top_left:
                onBackPressed();
                break;
            case R.id.lay_right_text:
                save();
                break;
            default:
                break;
        }
    }

    private void addSport() {
        // The dialog is given the exercise names, minute amounts and a one-element unit array.
        // Only the three-index callback acts, and its indices point into those same arrays. Each
        // pick is appended, so choosing the same exercise twice gives two rows.
        final ChooseDrugDialog drugDialog = new ChooseDrugDialog(getActivity(), R.style.dialog_warn, sport, sport_mins, sportUnite);
        drugDialog.setOnDataChangedListener(new ChooseDrugDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int index_item, int index_num) {

            }

            @Override
            public void onDataChanged(int index_item, int index_num, int index_unite) {
                // Indices 0, 5, 0 give 散步, 30 and 分钟.
                final String name = sport[index_item];
                String num = sport_mins[index_num];
                String unite = sportUnite[index_unite];
                final MyAddedSport my = new MyAddedSport();
                my.sportName = name;
                my.num = num;
                my.unite = unite;
                addedSport.add(my);
                updateAddedSportLayout();
            }
        });
        drugDialog.show();
    }

    private void addFood() {
        // Same flow for food, with amounts 0.1 to 1.0 and the single unit kg.
        final ChooseDrugDialog drugDialog = new ChooseDrugDialog(getActivity(), R.style.dialog_warn, food, food_nums, foodUnite);
        drugDialog.setOnDataChangedListener(new ChooseDrugDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int index_item, int index_num) {

            }

            @Override
            public void onDataChanged(int index_item, int index_num, int index_unite) {
                final String name = food[index_item];
                String num = food_nums[index_num];
                String unite = foodUnite[index_unite];
                final MyAddedFood my = new MyAddedFood();
                my.foodName = name;
                my.num = num;
                my.unite = unite;
                addedFood.add(my);
                updateAddedFoodLayout();
            }
        });
        drugDialog.show();
    }

    private void addDrug2() {
        // Same flow over drug2, appending to addedDrugs2.
        final ChooseDrugDialog drugDialog = new ChooseDrugDialog(getActivity(), R.style.dialog_warn, drug2, drug_nums, drugUnite);
        drugDialog.setOnDataChangedListener(new ChooseDrugDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int index_item, int index_num) {

            }

            @Override
            public void onDataChanged(int index_item, int index_num, int index_unite) {
                final String name = drug2[index_item];
                String num = drug_nums[index_num];
                String unite = drugUnite[index_unite];
                final MyAddedDrug my = new MyAddedDrug();
                my.drugName = name;
                my.num = num;
                my.drugUnite = unite;
                addedDrugs2.add(my);
                updateAddedDrugLayout2();
            }
        });
        drugDialog.show();
    }

    private void addDrug() {
        // Same flow over drug1, appending to addedDrugs1.
        final ChooseDrugDialog drugDialog = new ChooseDrugDialog(getActivity(), R.style.dialog_warn, drug1, drug_nums, drugUnite);
        drugDialog.setOnDataChangedListener(new ChooseDrugDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int index_item, int index_num) {

            }

            @Override
            public void onDataChanged(int index_item, int index_num, int index_unite) {
                String name = drug1[index_item];
                String num = drug_nums[index_num];
                String unite = drugUnite[index_unite];
                final MyAddedDrug my = new MyAddedDrug();
                my.drugName = name;
                my.num = num;
                my.drugUnite = unite;
                addedDrugs1.add(my);
                updateAddedDrugLayout();
            }
        });
        drugDialog.show();
    }

    private void updateAddedSportLayout() {
        // Clears the container and inflates one row per entry, so the rows always mirror the list
        // order. A delete tap removes the exact captured object (MyAddedSport has no equals, so
        // identity is used) and rebuilds the rows.
        lay_added_sport.removeAllViews();
        for (final MyAddedSport my : addedSport) {
            View v = getLayoutInflater().inflate(R.layout.added_drug_layout, null);
            TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
            TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
            TextView tv_unite = (TextView) v.findViewById(R.id.tv_unite);
            TextView tv_delete = (TextView) v.findViewById(R.id.tv_delete);
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addedSport.remove(my);
                    updateAddedSportLayout();
                }
            });
            tv_name.setText(my.sportName);
            tv_num.setText(my.num);
            tv_unite.setText(my.unite);
            lay_added_sport.addView(v);
        }
    }

    private void updateAddedFoodLayout() {
        // Same rebuild for food rows; delete removes the captured entry and rebuilds.
        lay_added_food.removeAllViews();
        for (final MyAddedFood my : addedFood) {
            View v = getLayoutInflater().inflate(R.layout.added_drug_layout, null);
            TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
            TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
            TextView tv_unite = (TextView) v.findViewById(R.id.tv_unite);
            TextView tv_delete = (TextView) v.findViewById(R.id.tv_delete);
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addedFood.remove(my);
                    updateAddedFoodLayout();
                }
            });
            tv_name.setText(my.foodName);
            tv_num.setText(my.num);
            tv_unite.setText(my.unite);
            lay_added_food.addView(v);
        }
    }

    private void updateAddedDrugLayout() {
        // Same rebuild for the first drug list.
        lay_added_drug.removeAllViews();
        for (final MyAddedDrug my : addedDrugs1) {
            View v = getLayoutInflater().inflate(R.layout.added_drug_layout, null);
            TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
            TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
            TextView tv_unite = (TextView) v.findViewById(R.id.tv_unite);
            TextView tv_delete = (TextView) v.findViewById(R.id.tv_delete);
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addedDrugs1.remove(my);
                    updateAddedDrugLayout();
                }
            });
            tv_name.setText(my.drugName);
            tv_num.setText(my.num);
            tv_unite.setText(my.drugUnite);
            lay_added_drug.addView(v);
        }

    }

    private void updateAddedDrugLayout2() {
        // Same rebuild for the second drug list.
        lay_added_drug2.removeAllViews();
        for (final MyAddedDrug my : addedDrugs2) {
            View v = getLayoutInflater().inflate(R.layout.added_drug_layout, null);
            TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
            TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
            TextView tv_unite = (TextView) v.findViewById(R.id.tv_unite);
            TextView tv_delete = (TextView) v.findViewById(R.id.tv_delete);
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addedDrugs2.remove(my);
                    updateAddedDrugLayout2();
                }
            });
            tv_name.setText(my.drugName);
            tv_num.setText(my.num);
            tv_unite.setText(my.drugUnite);
            lay_added_drug2.addView(v);
        }
    }

    /**
     * Lets the user pick the measuring condition.
     */
    private void chooseSituation() {
        final ChooseSingleDialog dialog = new ChooseSingleDialog(getActivity(), R.style.dialog_warn, conditions);
        dialog.setOnDataChangedListener(new ChooseSingleDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int index) {
                // The label, range text and background follow the picked condition.
                condition_index = index;
                String condition = conditions[condition_index];
                tv_condition.setText(condition);
                showBSConditionRange(condition_index);
                showDatas();
            }
        });
        dialog.show();
    }

    /**
     * In guide mode, a notice with a single button leads to the login screen and the save waits
     * for the login broadcast. Otherwise the record is saved locally at once.
     */
    private void save() {
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "\u767b\u5f55\u540e\u53ef\u4f7f\u7528\u5b8c\u6574\u529f\u80fd\uff01");
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("\u6211\u77e5\u9053\u4e86", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // The receiver is registered at most once even if the notice is accepted
                    // repeatedly. It stays registered until onDestroy.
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
            saveWithLoginSuccess();
        }
    }

    /**
     * Lets the user pick the measuring time.
     */
    private void chooseDate() {
        // The picker gets a zero-padded yyyyMMddHHmm string; month 3 becomes "03" and minute 7
        // becomes "07".
        String sMonth = month < 10 ? "0" + month : "" + month;
        String sDay = day < 10 ? "0" + day : "" + day;
        String sHour = hour < 10 ? "0" + hour : "" + hour;
        String sMin = minute < 10 ? "0" + minute : "" + minute;
        String dateStr = year + sMonth + sDay + sHour + sMin;
        final DatePickerPopWindow3 mPopWindow = new DatePickerPopWindow3(getActivity(), dateStr);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the window to half opacity. Each exit path (yes, cancel and dismiss) sets alpha
        // back to 1.
        lp.alpha = 0.5f;//0.0-1.0
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation((View) findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow3.Callback() {
            public void yes() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                DatePickerPopWindow3.DatePickBean bean = mPopWindow
                        .getCurrentTime();
                // Copying the picked fields back means the next picker opens at this choice.
                // measureDate takes the picker's milliseconds, so the saved measure time follows
                // it.
                year = bean.year;
                month = bean.month;
                day = bean.day;
                hour = bean.hour;
                minute = bean.minute;
                measureDate =  bean.getTime().getTime();
                Logger.e("bean "+sdf.format(bean.getTime()));
                setTime();

            }

            public void cancel() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }

        });
    }

    /**
     * Renders tv_time from the calendar fields, with the same zero padding as the picker string.
     */
    private void setTime() {
        String sMonth = month < 10 ? "0" + month : "" + month;
        String sDay = day < 10 ? "0" + day : "" + day;
        String sHour = hour < 10 ? "0" + hour : "" + hour;
        String sMin = minute < 10 ? "0" + minute : "" + minute;
        String dateStr = year + sMonth + sDay + sHour + sMin;
        tv_time.setText(year + "\u5e74" + sMonth + "\u6708" + sDay + "\u65e5    " + sHour + "\u65f6" + sMin + "\u5206");
    }

    /**
     * Connecting is asynchronous; the outcome arrives in MyBlueToothConnectionCallbackHandler.
     */
    private void getData() {
        showProgressDialog();
        aCurrentBlueToothDeviceConnection = new BlueToothDeviceConnection(aBTInfo,getActivity());
        aCurrentBlueToothDeviceConnection.setHandler(new MyBlueToothConnectionCallbackHandler());
        aCurrentBlueToothDeviceConnection.setForceSyncDeviceTime(false);
        aCurrentBlueToothDeviceConnection.connect();
    }
    /**
     * Handles connection events of the blood sugar meter.
     */
    public class MyBlueToothConnectionCallbackHandler extends BlueToothConnectionCallbackHandler {
        @Override
        public void DeviceConnected(BTInfo aBTInfo) {
            CommandDetectDevice aCommand = new CommandDetectDevice();
            aCommand.setCallBackHandler(new MyBlueToothCommandCallbackHandler());
            aCurrentBlueToothDeviceConnection.sendBTCommand(aCommand);

            if (aCurrentBlueToothDeviceConnection != null && aCurrentBlueToothDeviceConnection.isConnected()) {

                CommandGetDeviceUserLatestRecord aCommandGetDeviceUserLatestRecord = new CommandGetDeviceUserLatestRecord();
                if (iCurrentConnectedDeviceType == 1) {
                    aCommandGetDeviceUserLatestRecord.setUserZone("" + iUserZone);
                }


                aCommandGetDeviceUserLatestRecord.setCallBackHandler(new MyBlueToothCommandCallbackHandler());
                aCurrentBlueToothDeviceConnection.sendBTCommand(aCommandGetDeviceUserLatestRecord);
                Logger.e("\u5df2\u8fde\u63a5\uff0c\u8bf7\u53d1\u9001\u6307\u4ee4");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog("\u6b63\u5728\u8bfb\u53d6\u6570\u636e...");
                    }
                });
                mHandler.postDelayed(commandOutOfTime, 10000);
            } else {
                // not connected: retry a limited number of times
                if (forceStop) {
                    return;
                }
                // retryTime 0 reconnects and becomes 1, and 1 reconnects and becomes 2. The next
                // failure shows a toast and finishes, so there are at most two reconnects.
                if (retryTime <= 1) {
                    retryTime++;
                    aCurrentBlueToothDeviceConnection.connect();
                } else {
                    ToastFactory.showToast(getActivity(), "\u8fde\u63a5\u5931\u8d25\u8bf7\u91cd\u8bd5");
                    finish();
                }
            }
        }

        @Override
        public void DeviceConnectionLost(BTInfo aBTInfo) {
            Logger.e("\u8fde\u63a5\u65ad\u5f00");
            mHandler.removeCallbacks(commandOutOfTime);
            if (forceStop) {
                return;
            }
            if (!getData) {
                ToastFactory.showToast(getActivity(), "\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
                finish();
            }
        }

        @Override
        public void DeviceRemotePhysicalStarting(BTInfo aBTInfo) {

        }

        @Override
        public void DeviceHL620Data(BTInfo aBTInfo, WTRecord aWTRecord) {

        }

        @Override
        public void DeviceHL620DataError(BTInfo aBTInfo, String lastDataStr) {

        }

        @Override
        public void DeviceUserChanged(BTInfo aBTInfo, int iUserZone) {
            AddBSDataActivity.this.iUserZone = iUserZone;
            AddBSDataActivity.this.iLastUserZone = iUserZone;
        }
    }


    /**
     * Handles command results of the blood sugar meter.
     */
    public class MyBlueToothCommandCallbackHandler extends BlueToothCommandCallbackHandler {
        AlertDialog aAlertDialog = null;

        @Override
        public void CommandDetectDevice(BTInfo aBTInfo, DeviceType aDeviceType) {

        }

        @Override
        public void CommandDetectDeviceTimeout(BTInfo info) {
            iCurrentConnectedDeviceType = DeviceType.NONE;
        }

        @Override
        public void CommandRemoteStartingAppStop(BTInfo aBTInfo) {

        }

        @Override
        public void CommandRemoteStartingPhysicalStop(BTInfo aBTInfo) {

        }

        @Override
        public void CommandRemoteStartingRealtimeMeasurementData(BTInfo aBTInfo, int iCurrentRemoteStartingPressure) {

        }

        @Override
        public void CommandRemoteStartingLowBattery(BTInfo aBTInfo) {

        }

        @Override
        public void CommandRemoteStartingTimeout(BTInfo aBTInfo) {

        }

        @Override
        public void CommandRemoteStartingFinalData(BTInfo aBTInfo, BPRecord aBPRecord) {
        }

        @Override
        public void CommandRemoteStartingFail(BTInfo aBTInfo, int iFailedErrorCode) {

        }

        @Override
        public void CommandGetDeviceRecords(BTInfo aBTInfo,
                                            BPHeader aBPHeader, BPValues aBPValues) {
        }

        @Override
        public void CommandGetDeviceRecords(BTInfo aBTInfo,
                                            BGHeader aBGHeader, BGValues aBGValues) {
        }

        @Override
        public void CommandGetDeviceRecordsTimeout(BTInfo aBTInfo) {
        }

        @Override
        public void CommandDeleteRecords(BTInfo aBTInfo, int iUserZone) {

        }

        @Override
        public void CommandDeleteRecordsTimeout(BTInfo aBTInfo, int iUserZone) {

        }

        @Override
        public void CommandGetDeviceLatestRecord(BTInfo aBTInfo, BGRecord tempRecord) {

        }


        @Override
        public void CommandGetDeviceUserLatestRecord(BTInfo aBTInfo, final BGHeader aBGHeader, final BGRecord aBGRecord) {
            if (aBGRecord != null) {
                Logger.e("\u6536\u5230\u6570\u636e " + aBGRecord.getMMOL());
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // getData is set before the timeout is removed, so a connection loss after
                        // this point no longer finishes the screen.
                        getData = true;
                        hideProgressDialog();
                        mHandler.removeCallbacks(commandOutOfTime);
                        // The background is recomputed for the meter's value. Saving parses this
                        // text as a float.
                        tvBSValue.setText(aBGRecord.getMMOL() + "");
                        showDatas();
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getData = false;
                        ToastFactory.showToast(getActivity(), "\u672a\u68c0\u6d4b\u5230\u6570\u636e\uff0c\u8bf7\u60a8\u5148\u6d4b\u91cf!");
                    }
                });

            }
        }

        @Override
        public void CommandGetDeviceUserLatestRecord(BTInfo aBTInfo,
                                                     BPHeader aBPHeader, BPRecord aBPRecord) {
        }

        @Override
        public void CommandGetDeviceUserLatestRecordTimeout(BTInfo aBTInfo) {
        }

        @Override
        public void CommandSetDeviceCurrentUser(BTInfo aBTInfo, int iUserZone) {
            iLastUserZone = AddBSDataActivity.this.iUserZone;
        }

        @Override
        public void CommandSetDeviceCurrentUserTimeout(BTInfo aBTInfo,
                                                       int iUserZone) {
            AddBSDataActivity.this.iUserZone = iLastUserZone;
        }

        @Override
        public void CommandUpdateDeviceTimestamp(BTInfo aBTInfo) {

        }

        @Override
        public void CommandUpdateDeviceTimestampTimeout(BTInfo aBTInfo) {

        }

        @Override
        public void CommandGetVersion(FirmwareVersion aFirmwareVersion) {

        }

        @Override
        public void CommandGetVersionTimeout() {

        }

        @Override
        public void CommandGetReservationInfo(BTInfo aBTInfo,
                                              ReservationInfo aReservationInfo) {

        }

        @Override
        public void CommandGetReservationInfoTimeout(BTInfo aBTInfo) {


        }

        @Override
        public void CommandTimeReservation(BTInfo aBTInfo, int iErrorCode) {


        }

        @Override
        public void CommandTimeReservationTimeout(BTInfo aBTInfo, int iErrorCode) {

        }

        @Override
        public void CommandDeleteReservation(BTInfo aBTInfo, int iErrorCode) {


        }

        @Override
        public void CommandDeleteReservationTimeout(BTInfo aBTInfo,
                                                    int iErrorCode) {

        }

        @Override
        public void CommandGetDeviceLatestRecordTimeout(BTInfo aBTInfo) {

        }

        @Override
        public void CommandGetDeviceLatestRecordNoData(BTInfo aBTInfo) {


        }

        @Override
        public void DataFormatException(String exceptionString) {
        }

        @Override
        public void CommandGetDeviceLatestRecord(BTInfo aBTInfo,
                                                 BPValues aPBValues) {

        }

        @Override
        public void CommandGetDeviceAllRecordsTimeout(BTInfo aBTInfo) {


        }

        @Override
        public void CommandGetDeviceAllRecords(BTInfo aBTInfo,
                                               BPHeader aBPHeader, BPValues aBPValues) {

        }

        @Override
        public void handleOtherMessage(Message msg) {

        }
    }


    /**
     * An added drug entry.
     */
    private class MyAddedDrug {
        /**
         * num and drugUnite keep the picked strings and are concatenated without a space when
         * saved.
         */
        public String num;
        public String drugName;
        public String drugUnite;
    }

    /**
     * An added food entry.
     */
    private class MyAddedFood {
        public String foodName;
        public String num;
        public String unite;
    }

    /**
     * An added sport entry.
     */
    private class MyAddedSport {
        public String sportName;
        public String num;
        public String unite;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (aBTInfo != null) {
            closeConnection();

        }
        finish();
    }

    /**
     * Stores the record locally as unsynced, keyed by the current user's member id. It toasts the
     * result and always finishes, on success and on failure.
     */
    private void saveWithLoginSuccess() {
        saveBloodSugarData();
        blood.setSync(LightDeviceData.SYNC_FLAG_UNSYNC);
        if (mBSDBManager.insert(blood, UserManager.getInstance().getCurrentUser().getMemberIdNo())) {
            Toast.makeText(this, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new RefreshBS());
            // The sync service is started only with a network and outside guide mode; otherwise
            // the row stays unsynced locally.
            if (NetworkUtil.hasNetwork(getActivity()) && !AppConfig.isGuideMode()) {
                Intent intent = new Intent(this, BloodSugarSynchronizeService.class);
                intent.setAction("com.hk1949.anycare.device.bloodsugar.ui.service.ACTION_BLOOD_SUGAR_SYNC");
                startService(intent);
            }
        } else {
            Toast.makeText(this, "\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Returns to the blood sugar main screen.
     */
    private void startBSMainScreen() {
        Intent intent = new Intent(this, BloodSugarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void showDatas() {
        // Parses the displayed text, so it throws NumberFormatException if the text is not
        // numeric. It runs on init, on a condition change and when a meter record arrives.
        String sValue = tvBSValue.getText().toString();
        Logger.e("showDatas", " sValue " + sValue);
        float value = Float.parseFloat(sValue);
        // The bands follow condition_index, the condition shown and saved.
        // For 7.2: after a meal it is normal (3.9 to under 10.0). In any other condition it is
        // high (6.1 to under 10). From 10 up, non-post-meal values get the separate super-high
        // background.
        if (condition_index == 2) {
            // after a meal the normal range goes up to 10.0
            if (value < 3.9) {
                layoutChange.setBackgroundResource(R.drawable.bs_low);
            } else if (value < 10.0) {
                layoutChange.setBackgroundResource(R.drawable.bs_normal);
            } else {
                layoutChange.setBackgroundResource(R.drawable.bs_high);
            }
        } else {
            double value1 = Float.parseFloat(sValue);
            // Lower bounds are inclusive: 3.9 is normal, 6.1 is high, and 10.0 is super-high in
            // these conditions.
            if (value1 < 3.9) {
                layoutChange.setBackgroundResource(R.drawable.bs_low);
            } else if (value1 < 6.1) {
                layoutChange.setBackgroundResource(R.drawable.bs_normal);
            } else if (value < 10) {
                layoutChange.setBackgroundResource(R.drawable.bs_high);
            } else {
                layoutChange.setBackgroundResource(R.drawable.bs_super_high);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        if (aBTInfo != null) {
            closeConnection();
        }
        if (loginSuccessReceiver != null)
            unregisterReceiver(loginSuccessReceiver);
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                // The request proxy is rebuilt so it carries the token from the new login; the
                // record is then saved locally and the screen finishes.
                initRQs();
                saveWithLoginSuccess();
            }
        }
    }


    /**
     * forceStop is set before stop() so the connection callbacks ignore the resulting disconnect.
     * stop() is only called on a live connection.
     */
    private void closeConnection() {

        forceStop = true;
        if (aCurrentBlueToothDeviceConnection != null && aCurrentBlueToothDeviceConnection.isConnected()) {

            aCurrentBlueToothDeviceConnection.stop();
        }
    }

    private class MyAddedSymptom {
        public String name;
        /**
         * Toggled by the grid checkbox; only entries set to true reach the saved symptom string.
         */
        public boolean added = false;
    }
}

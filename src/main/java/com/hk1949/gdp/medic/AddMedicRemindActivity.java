/*
 * Builds and saves a medicine reminder. The user adds medicines through a child activity, picks
 * one or more times of day from a time-picker popup, and picks days in a weekday popup. On save,
 * the form is checked, sent as JSON, and after a successful reply stored in the local database
 * with one scheduled alarm per time. The fields medicAddLists, timeLists and selectDay carry the
 * form state into both the request body and the local bean. The save click must build that bean
 * before rqSave runs, because the response handler reads it.
 */
package com.hk1949.gdp.medic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.AlarmBean;
import com.hk1949.gdp.bean.MedicAddBean;
import com.hk1949.gdp.bean.MedicRemindBean;
import com.hk1949.gdp.bean.MedicRemindTime;
import com.hk1949.gdp.bean.MedicRemindWeekBean;
import com.hk1949.gdp.db.MedicRemindDBManager;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.medic.alarm.MedicAlarmManager;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.SingleTimePickerPopWindow;
import com.hk1949.gdp.widget.SingleTimePickerPopWindow.Callback;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMedicRemindActivity extends BaseActivity implements OnClickListener
{
    private TextView tvAddMedic;
    private TextView tvSettingCycle;
    private TextView tvChooseTime;
    private TextView tvTime;
    private EditText etRemarks;
    private View layoutTime;
    private View layoutAddMedic;
    private ListView listView;
    private SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMdd");
    /**
     * Values of the checked days joined with "|", for example "1|3|5" for the first, third and
     * fifth entries of weeks; empty when no day is checked.
     */
    private String          selectDay = "";
    /**
     * Comma-joined picked times, assigned only in the save handler just before rqSave reads it.
     */
    private String selectTime = "";
    /**
     * Entry i gets week value i + 1 in initData, so the seven names map to values 1 to 7.
     */
    private String[]        weeks = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
    /**
     * One bean per entry of weeks, in the same order; initPopWin indexes it in step with weeks.
     */
    private ArrayList<MedicRemindWeekBean> medicLists     = new ArrayList<MedicRemindWeekBean>();

    /**
     * Medicines returned by AddMedicineActivity, appended in arrival order with no duplicate
     * check.
     */
    private ArrayList<MedicAddBean> medicAddLists = new ArrayList<MedicAddBean>();
    /**
     * Picked times as "HH:mm" strings; updateTime refuses to add a time already present.
     */
    private ArrayList<String> timeLists = new ArrayList<>();
    private View[] viewWeek;
    private MyAdapter mMyAdapter;
    private TimeAdapter mTimeAdapter;
    /**
     * Last time shown in tvTime, used to preset the picker the next time it opens.
     */
    private String showTime;
    private UserManager mUserManager;
    private JsonRequestProxy rq_save;
    private MedicRemindDBManager mMedicRemindDBManager;
    private ListView timeListView;

    /**
     * Built by the save click and read later by the response handler, which sets its id and stores
     * it.
     */
    MedicRemindBean medicine = null;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTranslucent = false;
        super.onCreate(savedInstanceState);
        // Obtained before initView and initRQs, which both need the person id or token from it.
        mUserManager = UserManager.getInstance(getActivity());
        setContentView(R.layout.activity_add_medic_remind);
        mMedicRemindDBManager = MedicRemindDBManager.getInstance(getActivity());
        // initView seeds all seven days as checked and writes selectDay before any popup or save
        // can run.
        initView();
        initRQs();
    }

    private void initView()
    {
        setLeftImageButtonListener(finishActivity);
        setTitle("添加用药提醒");
        tvAddMedic = (TextView)findViewById(R.id.tv_addMedic);
        tvChooseTime = (TextView)findViewById(R.id.tv_chooseMedTime);
        tvSettingCycle = (TextView)findViewById(R.id.tv_settingCycle);
        tvTime = (TextView)findViewById(R.id.tv_time);
        etRemarks = (EditText)findViewById(R.id.et_addRemarks);
        layoutTime = findViewById(R.id.layout_time);
        layoutAddMedic = findViewById(R.id.layout_AddMedic);
        listView = (ListView)findViewById(R.id.lv_listView);
        timeListView = (ListView) findViewById(R.id.lv_listTime);
        setRightText("保存", new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Nothing is built or sent unless every doJudge check passes.
                if (doJudge()){
                    StringBuffer medicName = new StringBuffer();
                    StringBuffer medicNum = new StringBuffer();
                    StringBuffer medicUnite = new StringBuffer();
                    medicine = new MedicRemindBean();
                    // Joins the fields of all medicines in list order; for medicines A and B the
                    // names become "A,B" once the trailing comma is removed below.
                    for (int i = 0; i < medicAddLists.size(); i++) {
                        MedicAddBean medicBean = medicAddLists.get(i);
                        medicName.append(medicBean.getMedicName()+",");
                        medicNum.append(medicBean.getMedicNum()+",");
                        medicUnite.append(medicBean.getDrugUseUnit()+",");
                    }
                    if (medicName.toString().endsWith(",")) {
                        medicName.deleteCharAt(medicName.length()-1);
                    }
                    if (medicNum.toString().endsWith(",")) {
                        medicNum.deleteCharAt(medicNum.length()-1);
                    }
                    if (medicUnite.toString().endsWith(",")) {
                        medicUnite.deleteCharAt(medicUnite.length()-1);
                    }

                    // Times are joined the same way, for example "08:00,20:30".
                    StringBuffer timeString = new StringBuffer();
                    for (int i = 0; i < timeLists.size(); i++) {
                        timeString.append(timeLists.get(i)+",");
                    }
                    if (timeString.toString().endsWith(",")) {
                        timeString.deleteCharAt(timeString.length() - 1);
                    }
                    // rqSave reads this field rather than the local buffer.
                    selectTime = timeString.toString();

                    medicine.setMedicName(medicName.toString());
                    medicine.setMedicNum(medicNum.toString());
                    medicine.setMedicUnite(medicUnite.toString());
                    medicine.setMedicCycle(selectDay);
                    medicine.setPersonId(mUserManager.getPersonId());
                    // tvTime holds the most recently picked time as "HH:mm". For "08:30",
                    // substring(0,2) gives hour 8 and substring(3,5) gives minute 30; the full
                    // list of times goes into remindTime.
                    String timeData = tvTime.getText().toString();
                    medicine.setHour(Integer.parseInt(timeData.substring(0,2)));
                    medicine.setMinus(Integer.parseInt(timeData.substring(3,5)));
                    medicine.setRemindText(etRemarks.getText().toString());
                    medicine.setRemindTime(timeString.toString());
                    rqSave();
                }
            }
        });
        setListeners();
        initData();
        refreshWeekViews();
    }

    private void initRQs()
    {
        // The token is read once, here, and stays in the URL for every save from this screen.
        rq_save = new JsonRequestProxy(URL.addMedicRemind(mUserManager.getToken()));
        rq_save.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String error) {
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResponseLocal(String result) {

            }

            @Override
            public void onResult(String result) {
                // Every completed reply goes through saveResponse, which separates success from
                // failure itself.
                saveResponse(result);
            }

            private void saveResponse(String result) {
                // A null result means the server did not report success, which leads to the
                // failure toast in the else branch.
                JSONObject object = JsonUtil.getSuccess(getActivity(), result);
                if (object != null) {
                    try {
                        ToastFactory.showToast(getActivity(), "保存成功");
                        // The reply's "data" field is the id of the saved reminder; it also seeds
                        // the alarm ids below.
                        int medicIdNo = object.getInt("data");
                        medicine.medicIdNo = medicIdNo;
                        // Deleting by id first means a reused id replaces the stored reminder
                        // instead of adding a second row.
                        mMedicRemindDBManager.delete(medicIdNo);
                        mMedicRemindDBManager.insert(medicine);
                        Calendar c = Calendar.getInstance();
                        // Calendar fields are set in GMT+8, so "08:00" means 08:00 in that zone
                        // whatever the device zone is.
                        c.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        Logger.e("取消 medicId "+medicIdNo + " 的所有闹钟");
                        // Existing alarms for this id are cancelled before new ones are scheduled,
                        // so a reused id keeps none of its old alarms.
                        MedicAlarmManager.cancelRemind(getActivity(), medicIdNo);
                        Logger.e("删除 medicId "+medicIdNo + " 的闹钟记录");
                        // alarm ids of a reminder run from medicIdNo * 10 to medicIdNo * 10 + 9
                        for (int i = medicine.medicIdNo*10; i < medicine.medicIdNo*10 + 10; i++) {
                            mMedicRemindDBManager.deleteAlarm(i);
                        }
                        // Each time is scheduled for today at HH:mm:00.010, or for tomorrow when
                        // that moment is not at least one second ahead. At 09:00 the time "08:30"
                        // moves to tomorrow; "09:00" is today at 09:00:00.010, which is under now
                        // plus 1000 ms, so it also moves to tomorrow.
                        for (int i = 0; i < timeLists.size(); i++) {
                            String time = timeLists.get(i);
                            c.setTimeInMillis(System.currentTimeMillis());
                            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
                            c.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
                            c.set(Calendar.SECOND, 0);
                            c.set(Calendar.MILLISECOND, 10);
                            if (c.getTimeInMillis() < (System.currentTimeMillis() + 1000)) {
                                c.add(Calendar.DAY_OF_MONTH, 1);
                            }
                            AlarmBean alarmBean = new AlarmBean();
                            // i is the index in timeLists. doJudge caps the list at 10, so for id
                            // 7 the ids stay within 70 to 79, the range cleared above.
                            int alarmId = medicine.medicIdNo * 10 + i;
                            alarmBean.setAlarmId(alarmId);
                            alarmBean.setAlarmMedicId(medicine.medicIdNo);
                            Logger.e("alarmId " + alarmId + " 已保存至数据库 res " + mMedicRemindDBManager.insert(alarmBean));
                            MedicAlarmManager.saveRemind(getActivity(), alarmId, c.getTimeInMillis());
                        }

                        // Tells the caller the reminder was saved, then closes this screen.
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastFactory.showToast(getActivity(), "保存失败");
                }
            }
        });
    }

    private void rqSave() {
        // Any save still in flight is cancelled first, so only the newest request remains pending.
        rq_save.cancel();
        try {
            JSONObject obj = new JSONObject();
            obj.put("remark", etRemarks.getText().toString());
            // Sent as a string by concatenating the id with "".
            obj.put("personIdNo", "" + mUserManager.getPersonId());
            obj.put("remindSign", true);
            // The same "|"-joined day values and comma-joined times that are stored locally.
            obj.put("executeFrequency", selectDay);
            obj.put("remindTime", selectTime);
            // name, amount and unit of each medicine
            JSONArray jo = new JSONArray();
            for (int i = 0; i < medicAddLists.size(); i++) {
                MedicAddBean medicAddBean = medicAddLists.get(i);
                JSONObject object = new JSONObject();
                object.put("drugName", medicAddBean.getMedicName());
                object.put("drugUseAmount", medicAddBean.getMedicNum());
                object.put("drugUseUnit", medicAddBean.getDrugUseUnit());
                jo.put(object);
            }
            obj.put("detailList", jo);
            rq_save.post(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Handles the three views registered in setListeners.
        switch(v.getId())
        {
            case R.id.layout_AddMedic:
                Intent addMedic = new Intent(getActivity(), AddMedicineActivity.class);
                // Request code 1 is the code onActivityResult checks before reading the returned
                // medicine.
                startActivityForResult(addMedic, 1);
                break;
            case R.id.layout_time:
                // The soft keyboard of the remarks field is hidden before a popup opens.
                KeyBoardUtil.hideKeyBoard(etRemarks);
                chooseMedicTime();
                break;
            case R.id.tv_settingCycle:
                KeyBoardUtil.hideKeyBoard(etRemarks);
                chooseCycle(tvSettingCycle);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure. It needs at least one medicine and no
     * more than 8, at least one time and no more than 10, a non-empty cycle, and remarks of at
     * most 80 characters.
     */
    private boolean doJudge() {
        // Passing this check ensures the joins in the save handler have at least one medicine.
        if (medicAddLists.size() == 0) {
            ToastFactory.showToast(getActivity(), "请添加药品");
            return false;
        }
        if (medicAddLists.size() > 8) {
            ToastFactory.showToast(getActivity(), "您添加的用药提醒时间已达上限");
            return false;
        }
        if (timeLists.isEmpty()) {
            ToastFactory.showToast(getActivity(),"请选择服用药品的时间");
            return false;
        }
        if (timeLists.size() > 10) {
            ToastFactory.showToast(getActivity(), "您添加的用药提醒时间已达上限");
            return false;
        }
        // The cycle text is empty exactly when refreshWeekViews found no checked day, so this
        // check rejects an empty selectDay.
        if (StringUtil.isNull(tvSettingCycle.getText().toString())) {
            ToastFactory.showToast(getActivity(),"请设置周期");
            return false;
        }
        if (etRemarks.getText().toString().length()>80){
            ToastFactory.showToast(getActivity(),"请您输入小于80字符的服药备注信息");
            return false;
        }
        return true;
    }

    private void chooseMedicTime()
    {
        // If a fresh time reports -1 for hour or minute, the picker starts at 08:00. After a first
        // pick, showTime overrides that, for example "14:05" gives 14 and 5.
        final MedicRemindTime time = new MedicRemindTime();
        if (time.getHour() == -1 || time.getMins() == -1) {
            time.setHour(8);
            time.setMins(0);
        }
        if (!StringUtil.isEmpty(showTime)) {
            time.setHour(Integer.parseInt(showTime.substring(0, 2)));
            time.setMins(Integer.parseInt(showTime.substring(3, 5)));
        }
        // The -1 checks in the arguments fall back to the same 8 and 0 defaults.
        final SingleTimePickerPopWindow popWindow = new SingleTimePickerPopWindow(getActivity() , time.getHour() != - 1 ? time.getHour() : 8 , time.getMins() == -1 ? 0 : time.getMins());
        // Dims the activity to half opacity while the picker is open. The dismiss listener and
        // both callbacks reset the alpha to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popWindow.showAtLocation(layoutTime, Gravity.BOTTOM, 0, 0);
        popWindow.setOnDismissListener(new OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popWindow.setCallBack(new Callback() {
            // Copies the picked hour and minute into the time object and lets updateTime format it
            // and add it to the list.
            public void yes() {
                SingleTimePickerPopWindow.TimePickBean picker = popWindow.getCurrentTime();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                popWindow.dismiss();
                time.setHour(picker.startHour);
                time.setMins(picker.startMin);
                updateTime(time);
            }

            public void cancel() {
                // If no time has ever been shown, the placeholder label comes back in place of the
                // empty time text.
                if (StringUtil.isEmpty(tvTime.getText().toString())) {
                    tvTime.setVisibility(View.GONE);
                    tvChooseTime.setVisibility(View.VISIBLE);
                }
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                popWindow.dismiss();
            }
        });
    }

    private void updateTime(MedicRemindTime time) {
        if (time.getHour() == -1 || time.getMins() == -1) {
            tvTime.setText("");
        } else {
            // Hours and minutes below 10 get a leading zero, so hour 8 and minute 5 show as
            // "08:05", the format the substring calls elsewhere expect.
            tvTime.setText((new StringBuilder())
                    .append(time.getHour() >= 10 ? Integer.valueOf(time.getHour()) : ("0" + time.getHour()))
                    .append(":")
                    .append(time.getMins() >= 10 ? Integer.valueOf(time.getMins()) : ("0" + time.getMins()))
                    .toString());
        }
        // Appends the shown time to timeLists unless an equal string is already there, in which
        // case a toast is shown and the list is left unchanged.
        if (!timeLists.isEmpty()) {
            boolean isContain = false;
            for (String medicTime : timeLists) {
                Logger.e("forEach"," tvTime "+tvTime.getText().toString() + " medicTime " + medicTime);
                if (medicTime.equals(tvTime.getText().toString())) {
                    ToastFactory.showToast(getActivity(),"您已添加了该时间的用药提醒");
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                timeLists.add(tvTime.getText().toString());
            }
        } else {
            timeLists.add(tvTime.getText().toString());
            Logger.e("timeLists"," timeLists size value " + timeLists.size());
        }
        // A new adapter is set after each pick so the list shows the current timeLists.
        initTimeList();
        // Updated even when the time was a duplicate, so the next picker opens at this time.
        showTime = tvTime.getText().toString();
    }

    private void chooseCycle(View v)
    {
        // The popup is shown first, and then initPopWin fills its rows and buttons.
        View contentView = getLayoutInflater().inflate(R.layout.pop_medicine_remind, null);
        PopupWindow pw = initPopupWin(contentView, v);
        initPopWin(pw, contentView);
    }

    private void initData()
    {
        // Clearing first keeps the list at exactly seven entries if this runs again. Every day
        // starts checked, so the first refreshWeekViews sets selectDay to "1|2|3|4|5|6|7".
        medicLists.clear();
        for (int i = 0; i < weeks.length; i++)
        {
            MedicRemindWeekBean m = new MedicRemindWeekBean();
            m.setWeekValue(i + 1);
            m.setWeekName(weeks[i]);
            m.setChecked(true);
            medicLists.add(m);
        }
    }

    /**
     * Called after every time is added; each call makes a fresh adapter over the shared timeLists.
     */
    private void initTimeList() {
        Logger.e("coming timeLists"," timeLists size value " + timeLists.size());
        mTimeAdapter = new TimeAdapter(getActivity(), timeLists);
        timeListView.setAdapter(mTimeAdapter);
    }

    private void refreshWeekViews()
    {
        // Joins the names of checked days with "、" for display and their values with "|" for
        // selectDay. If only the first and third days are checked, selectDay becomes "1|3"; if
        // none are checked, both strings are empty.
        StringBuffer sb = new StringBuffer();
        StringBuffer dayCode = new StringBuffer();
        for (int i = 0; i < medicLists.size(); i++)
        {
            MedicRemindWeekBean w = medicLists.get(i);
            if (w.isChecked())
            {
                sb.append(w.getWeekName() + "、");
                dayCode.append(w.getWeekValue() + "|");
            }
        }

        if (sb.toString().endsWith("、"))
            sb.deleteCharAt(sb.length() - 1);
        if (dayCode.toString().endsWith("|"))
            dayCode.deleteCharAt(dayCode.length() - 1);

        tvSettingCycle.setText(sb.toString());

        selectDay = dayCode.toString();
        Logger.e("refreshWeekViews"," selectDay value " + selectDay);
    }

    private PopupWindow initPopupWin(View contentView, View v)
    {
        // The popup spans the full width and a quarter of the screen height, for example 480 px on
        // a 1920 px screen.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int h_screen = metrics.heightPixels;
        PopupWindow mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, h_screen / 4, false);
        mPopupWindow.setContentView(contentView);
        // Dims the activity while the popup is open; the dismiss listener restores full opacity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        mPopupWindow.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // With a background drawable set, outside-touchable and focusable on, a touch outside the
        // popup or the back key dismisses it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        return mPopupWindow;
    }

    private void initPopWin(final PopupWindow mPopupWindow, View contentView)
    {
        // The day rows are inflated again each time the popup opens, from the days last
        // confirmed in selectDay.
        viewWeek = new View[weeks.length];
        LinearLayout layout = (LinearLayout)contentView.findViewById(R.id.layout_view);
        Button btn_cancel = (Button)contentView.findViewById(R.id.btn_cancel);
        Button btn_yes = (Button)contentView.findViewById(R.id.btn_yes);
        for (int i = 0; i < viewWeek.length; i++)
        {
            viewWeek[i] = getActivity().getLayoutInflater().inflate(R.layout.pop_medicine_remind_item, null);
            CheckBox cb = (CheckBox)viewWeek[i].findViewById(R.id.cb);
            TextView tv = (TextView)viewWeek[i].findViewById(R.id.tv);
            final MedicRemindWeekBean w = medicLists.get(i);
            // Wrapping both sides in "|" matches whole values: with selectDay "1|3", "|1|3|"
            // contains "|3|" but not "|2|". Because Cancel never calls refreshWeekViews, checkbox
            // changes made before Cancel are dropped here the next time the popup opens.
            w.setChecked(("|" + selectDay + "|").contains("|" + w.getWeekValue() + "|"));

            cb.setChecked(w.isChecked());
            tv.setText(w.getWeekName());
            layout.addView(viewWeek[i]);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewWeek[i].getLayoutParams();
            params.weight = 1;
            params.gravity = Gravity.CENTER_VERTICAL;
            viewWeek[i].setLayoutParams(params);

            // Changes only the bean; selectDay and the cycle text change only when Yes runs
            // refreshWeekViews.
            cb.setOnCheckedChangeListener(new OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    w.setChecked(isChecked);
                }
            });
        }

        btn_cancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPopupWindow.dismiss();
            }
        });
        btn_yes.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Commits the checked states held in medicLists to selectDay and the cycle text.
                refreshWeekViews();
                mPopupWindow.dismiss();
            }
        });
    }

    private void setListeners()
    {
        layoutAddMedic.setOnClickListener(this);
        layoutTime.setOnClickListener(this);
        tvSettingCycle.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the add-medicine screen, started with code 1, adds a
        // medicine. The bean is read from the "medic" extra.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            MedicAddBean medic = (MedicAddBean)data.getSerializableExtra("medic");
            medicAddLists.add(medic);
            Logger.e("onActivityResult", " medicAddLists size value " + medicAddLists.size());
            for (MedicAddBean medic1 : medicAddLists) {
                Logger.e("onActivityResult forEach"," getMedicName " + medic1.getMedicName() + " getMedicNum " + medic1.getMedicNum() + " getDrugUseUnit " + medic1.getDrugUseUnit());
            }
            // A new adapter is set on each return so the list shows the grown medicAddLists.
            mMyAdapter = new MyAdapter(getActivity(), medicAddLists);
            listView.setAdapter(mMyAdapter);
        }
    }

    /**
     * Reads the activity's medicAddLists field directly; the list passed to the constructor is not
     * kept.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;

        public MyAdapter(Context context, ArrayList<MedicAddBean> medicAddLists) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            Logger.e("MyAdapter","  getCount() size " + medicAddLists.size());
            for (MedicAddBean item : medicAddLists) {
                Logger.e("MyAdapter"," getCount " + item.getMedicName());
            }
            return medicAddLists.size();
        }

        @Override
        public MedicAddBean getItem(int position) {
            return medicAddLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored in the row's tag, so view lookups run
         * only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.medic_add_exist_item,null);
                viewHolder = new ViewHolder();
                viewHolder.initView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            final MedicAddBean medicAddBean = getItem(position);
            viewHolder.tvMedicName.setText(medicAddBean.getMedicName());
            viewHolder.tvMedicNum.setText(medicAddBean.getMedicNum());
            viewHolder.tvDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(Object) drops the first element equal to this row's bean, and the
                    // list redraws through the shared mMyAdapter.
                    medicAddLists.remove(medicAddBean);
                    mMyAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Caches the three child views of a medicine row so recycled rows skip findViewById.
         */
        private class ViewHolder {
            private TextView tvMedicName;
            private TextView tvMedicNum;
            private TextView tvDelete;

            private void initView(View view) {
                tvMedicName = (TextView)view.findViewById(R.id.tv_medic_name);
                tvMedicNum = (TextView)view.findViewById(R.id.tv_medic_num);
                tvDelete = (TextView)view.findViewById(R.id.tv_delete);
            }
        }
    }

    /**
     * Shows timeLists using the same row layout as the medicines, with the amount field hidden.
     */
    private class TimeAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        public TimeAdapter(Context context, ArrayList<String> timeLists) {
            this.mInflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return timeLists.size();
        }

        @Override
        public String getItem(int position) {
            return timeLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.medic_add_exist_item,null);
                viewHolder = new ViewHolder();
                viewHolder.initView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            String timeString = getItem(position);
            viewHolder.tvMedicName.setText(timeString);
            // Time rows have no amount, so that view is hidden for every row.
            viewHolder.tvMedicNum.setVisibility(View.GONE);
            viewHolder.tvDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the position this row had when it was last bound.
                    // tvTime and showTime are left as they are.
                    timeLists.remove(position);
                    mTimeAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Same cached views as the medicine rows, looked up in the same shared row layout.
         */
        private class ViewHolder {
            private TextView tvMedicName;
            private TextView tvMedicNum;
            private TextView tvDelete;

            private void initView(View view) {
                tvMedicName = (TextView)view.findViewById(R.id.tv_medic_name);
                tvMedicNum = (TextView)view.findViewById(R.id.tv_medic_num);
                tvDelete = (TextView)view.findViewById(R.id.tv_delete);
            }
        }
    }
}

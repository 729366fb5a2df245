/*
 * Shows a screen where the user picks a daily reminder time for a health plan and switches the
 * reminder on or off. On "完成", one of two paths runs. If a stored reminder exists and the caller
 * passed the setting flag, the local database row and the alarm are updated at once. Otherwise a
 * server add request is posted, and the database insert and the alarm wait for a successful reply.
 * Both paths return the plan id as an OK result, finish the activity and post a
 * RefreshHealthRecord event. The time travels as "HH:mm" text in tvTime and is parsed back by
 * substring positions.
 */
package com.hk1949.gdp.device.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.LowingBPBean;
import com.hk1949.gdp.bean.PlanRemindBean;
import com.hk1949.gdp.db.HealthPlanDBManager;
import com.hk1949.gdp.device.alarm.MyAlarmManager;
import com.hk1949.gdp.event.RefreshHealthRecord;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.SingleTimePickerPopWindow;
import com.hk1949.request.JsonRequestProxy;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingRemindActivity extends BaseActivity {
    private TextView tvTime;
    private UserManager mUserManager;
    /**
     * Tracks the toggle. It starts true because the toggle is set checked before its listener
     * exists, so that first change never reaches the listener.
     */
    private boolean isRemind = true;// 是否提醒
    private ToggleButton ibMode;
    private RelativeLayout layoutTime;
    /**
     * The plan read from the "plan" extra. Its planIdNo keys the database row, the alarm and the
     * result, and its title goes into the reminder text.
     */
    private LowingBPBean lowingBean;

    /**
     * When this extra is true and a reminder is already stored for the plan, "完成" edits the
     * reminder locally instead of calling the server.
     */
    public static final String KEY_IS_SETTING_REMIND = "key_is_setting_remind";

    private JsonRequestProxy rq_add;

    private HealthPlanDBManager mHealthPlanDBManager;

    /**
     * Set by rqAdd just before posting, so the response handler can insert the same bean. The
     * local variable of the same name in the click handler shadows this field.
     */
    private PlanRemindBean remindBean;
    private boolean isSettingRemind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        lowingBean = (LowingBPBean) intent.getSerializableExtra("plan");
        // A missing extra counts as false, which sends every save through the server add path.
        isSettingRemind = intent.getBooleanExtra(KEY_IS_SETTING_REMIND, false);
        setContentView(R.layout.activity_setting_remind);
        mHealthPlanDBManager = HealthPlanDBManager.getInstance(getActivity());
        mUserManager = UserManager.getInstance(getActivity());

        // initView runs first because it reads the stored reminder and installs the click handler.
        // The request proxy is only used after a click, so it can be built afterwards.
        initView();
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("设置提醒");
        setRightText("完成", new View.OnClickListener() {
            public void onClick(View v) {
                // Without a chosen time the substring parsing below would fail, so the save stops
                // here.
                if (StringUtil.isEmpty(tvTime.getText().toString())) {
                    ToastFactory.showToast(getActivity(), "请选择提醒时间");
                    return;
                }

                // Whether a row already exists for this plan id, together with isSettingRemind,
                // picks the edit path or the server add path.
                PlanRemindBean planRemind = mHealthPlanDBManager.queryPlanId(lowingBean.planIdNo);

                if (planRemind != null && isSettingRemind) {
                    String timeString1 = tvTime.getText().toString();
                    // The text is always "HH:mm" from zero-padded formatting, so characters 0–1
                    // give the hour and 3–4 give the minute. For example, "07:45" gives 7 and 45.
                    int hour = Integer.parseInt(timeString1.substring(0, 2));
                    int minus = Integer.parseInt(timeString1.substring(3, 5));
                    planRemind.setHour(hour);
                    planRemind.setMinus(minus);
                    planRemind.remindState = isRemind ? 1 : 0;
                    mHealthPlanDBManager.update(planRemind);

                    // Builds the next trigger in GMT+8 on today's date. If that moment is already
                    // past, or less than one second away, it moves to tomorrow. For example, at
                    // 21:30 a choice of 08:00 fires tomorrow at 08:00, while 22:00 fires today.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    calendar.set(Calendar.HOUR_OF_DAY, planRemind.getHour());
                    calendar.set(Calendar.MINUTE, planRemind.getMinus());
                    calendar.set(Calendar.SECOND, 0);
                    if (calendar.getTimeInMillis() < System.currentTimeMillis() + 1000) {
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                    }

                    // The old alarm for the plan id is cancelled before the new one is saved, so
                    // each plan keeps a single pending alarm. When reminding is off, only the
                    // cancel runs.
                    if (isRemind) {
                        planRemind.remindState = 1;
                        MyAlarmManager.cancelRemind(getActivity(), lowingBean.planIdNo);
                        MyAlarmManager.saveRemind(getActivity(), lowingBean.planIdNo,
                                calendar.getTimeInMillis());
                    } else {
                        planRemind.remindState = 0;
                        MyAlarmManager.cancelRemind(getActivity(), lowingBean.planIdNo);
                    }
                    ToastFactory.showToast(getActivity(), "修改提醒时间成功！");
                    // The caller receives flag 1, completeStatus true and the plan id. The add
                    // path returns the same extras.
                    Intent data = new Intent();
                    data.putExtra("flag", 1);
                    data.putExtra("completeStatus", true);
                    data.putExtra("planIdNo", lowingBean.planIdNo);// 记录的planid
                    setResult(RESULT_OK, data);
                    finish();
                    // finish() does not stop this method, so the refresh event is still posted
                    // after the activity is marked to close.
                    EventBus.getDefault().post(new RefreshHealthRecord());
                } else {
                    Logger.e("initView", " lowingBean.title " + lowingBean.title);
                    // A fresh bean for the server path. The database insert and the alarm happen
                    // only in the response handler, using the copy that rqAdd stores in the field.
                    PlanRemindBean remindBean = new PlanRemindBean();
                    String timeString = tvTime.getText().toString();
                    Logger.e("rose", "--time--" + timeString);
                    // The alarm time actually scheduled is computed again from the stored bean's
                    // hour and minute once the server reply arrives.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeString.substring(0, 2)));
                    calendar.set(Calendar.MINUTE, Integer.parseInt(timeString.substring(3, 5)));

                    if (calendar.getTimeInMillis() < System.currentTimeMillis() + 1000) {
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                    }

                    remindBean.planIdNo = lowingBean.planIdNo;
                    remindBean.hour = Integer.parseInt(timeString.substring(0, 2));
                    remindBean.minus = Integer.parseInt(timeString.substring(3, 5));
                    // The reminder text is built from the plan title, as "该执行<title>了".
                    remindBean.remindText = "该执行" + lowingBean.title + "了";
                    Logger.e(" save ", " save isRemind " + isRemind);
                    if (isRemind) {
                        remindBean.remindState = 1;
                    } else {
                        remindBean.remindState = 0;
                    }
                    // Hands off to the network. The screen stays open until the reply is handled.
                    rqAdd(remindBean);
                }

            }
        });
        tvTime = (TextView) findViewById(R.id.tv_time);
        layoutTime = (RelativeLayout) findViewById(R.id.layout_time);
        ibMode = (ToggleButton) findViewById(R.id.ib_messagenotice);
        // This call runs before the listener is registered, so isRemind stays at its default of
        // true.
        ibMode.setChecked(true);

        ibMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isRemind = true;
                } else {
                    isRemind = false;
                }
            }
        });
        layoutTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseTime();
            }
        });

        PlanRemindBean planRemind = mHealthPlanDBManager.queryPlanId(lowingBean.planIdNo);
        if (planRemind != null) {
            // The listener is registered by now, so this call also updates isRemind to match the
            // stored state.
            ibMode.setChecked(planRemind.remindState == 1);
            if (planRemind.getHour() != -1 && planRemind.getMinus() != -1) {
                // Pads single digits with a leading zero, so hour 9 and minute 5 show as "09:05".
                // A value of -1 marks an unset time and leaves the text empty.
                tvTime.setText((planRemind.getHour() < 10 ? "0" + planRemind.getHour() : planRemind
                        .getHour())
                        + ":"
                        + (planRemind.getMinus() < 10 ? "0" + planRemind.getMinus() : planRemind
                        .getMinus()));
            } else {
                tvTime.setText("");
            }
        }
    }

    private void initRQs() {
        // The URL is built once, with the token current at creation.
        rq_add = new JsonRequestProxy(URL.addHealthPlan(mUserManager.getToken()));
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String result) {
                addResponse(result);
            }

            private void addResponse(String result) {
                // A null result means the reply was not a success; the dialog is hidden and the
                // failure toast is shown.
                JSONObject json = JsonUtil.getSuccess(getActivity(), result);
                // getSuccess returns the parsed object only for a successful reply. Both branches
                // hide the progress dialog.
                if (json != null) {
                    hideProgressDialog();
                    ToastFactory.showToast(getActivity(), "添加计划成功");

                    try {
                        JSONObject data = json.getJSONObject("data");
                        boolean completeStatus = data.getBoolean("completeStatus");
                        // registerIdNo is only logged. The local row is keyed by the plan id, not
                        // by this number.
                        int registerIdNo = data.getInt("registerIdNo");
                        Logger.e("rose", "- 完成状态--" + completeStatus + "--添加计划编号--"
                                + registerIdNo);
                        Logger.e("rose", "-add lowingBean.planIdNo value " + lowingBean.planIdNo);
                        Logger.e("rose",
                                "--time--" + tvTime.getText().toString());
                        // Uses the same next-occurrence rule as the edit path. The hour and minute
                        // come from the bean stored by rqAdd, not from the text view.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        calendar.set(Calendar.HOUR_OF_DAY, remindBean.getHour());
                        calendar.set(Calendar.MINUTE, remindBean.getMinus());
                        calendar.set(Calendar.SECOND, 0);
                        if (calendar.getTimeInMillis() < System.currentTimeMillis() + 1000) {
                            calendar.add(Calendar.DAY_OF_YEAR, 1);
                        }
                        remindBean.planIdNo = lowingBean.planIdNo;
                        // The person id is added only here, just before the insert.
                        remindBean.personId = mUserManager.getPersonId();
                        mHealthPlanDBManager.insert(remindBean);
                        if (isRemind) {
                            remindBean.remindState = 1;
                            MyAlarmManager.cancelRemind(getActivity(), remindBean.planIdNo);
                            MyAlarmManager.saveRemind(getActivity(), remindBean.planIdNo,
                                    calendar.getTimeInMillis());
                        } else {
                            remindBean.remindState = 0;
                            MyAlarmManager.cancelRemind(getActivity(), remindBean.planIdNo);
                        }

                        Intent intent = new Intent();
                        intent.putExtra("flag", 1);
                        intent.putExtra("completeStatus", true);
                        intent.putExtra("planIdNo", lowingBean.planIdNo);// 记录的planid
                        setResult(RESULT_OK, intent);
                        finish();
                        EventBus.getDefault().post(new RefreshHealthRecord());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    hideProgressDialog();
                    ToastFactory.showToast(getActivity(), "添加计划失败");
                }
            }

            @Override
            public void onResponseSuccess(String msg) {
            }

            @Override
            public void onResponseError(String result) {
                // Shows the error text from the proxy as the toast message.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), result);
            }

            @Override
            public void onResponseLocal(String errorMsg) {
            }
        });
    }

    /**
     * Posts the add request with only the plan and person ids plus timestamps. The reminder time
     * itself is not sent.
     */
    private void rqAdd(PlanRemindBean planBean) {
        showProgressDialog();
        // Cancels any request still pending, so repeated taps leave only one add in flight.
        rq_add.cancel();
        HashMap<String, String> param = new HashMap<String, String>();
        // Both timestamps are epoch milliseconds, taken at the moment of posting.
        param.put("createDateTime", new Date().getTime() + "");
        param.put("modifyLastTime", new Date().getTime() + "");
        param.put("personIdNo", mUserManager.getPersonId() + "");
        param.put("planIdNo", planBean.planIdNo + "");
        this.remindBean = planBean;
        rq_add.post(param);
    }

    /** ***************************选择时间Start ******************************************* */
    public class TimeBean implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * A value of -1 means unset. updateTime shows an empty time when either field is -1.
         */
        public int hour = -1;// 用于开始时间(时)
        public int mins = -1;// 用于（分）

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMins() {
            return mins;
        }

        public void setMins(int mins) {
            this.mins = mins;
        }

    }

    /**
     * The last time picked in this screen, in "HH:mm" form. Only updateTime sets it, so a time
     * loaded from the database in initView does not seed the picker.
     */
    private String showTime;

    private void chooseTime() {
        // A new bean always starts at -1, so this check always passes and the picker defaults to
        // 08:00.
        final TimeBean time = new TimeBean();
        if (time.getHour() == -1 || time.getMins() == -1) {
            time.setHour(8);
            time.setMins(0);
        }
        // After an earlier pick in this screen, the picker reopens at that hour and minute instead
        // of 08:00.
        if (!StringUtil.isEmpty(showTime)) {
            String hourTime = showTime.substring(0, 2);
            Logger.e("rose1", "--hourTime--" + hourTime);
            time.setHour(Integer.parseInt(hourTime));
            time.setMins(Integer.parseInt(showTime.substring(3, 5)));

            Logger.e("chooseTime", "--chooseTime updateTime --" + time.getHour() + "=="
                    + time.getMins());
        }

        // The -1 fallbacks mirror the defaults above, giving 8 for the hour and 0 for the minute.
        final SingleTimePickerPopWindow popWindow = new SingleTimePickerPopWindow(getActivity(),
                time.getHour() == -1 ? 8 : time.getHour(), time.getMins() == -1 ? 0 : time.getMins());
        WindowManager.LayoutParams params;
        params = getWindow().getAttributes();
        // Dims the window while the picker is open. Every close path resets alpha to 1.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popWindow.showAtLocation((View) findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
        // Also restores brightness when the popup closes some other way, such as a touch outside
        // it.
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams params;
                params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
        popWindow.setCallBack(new SingleTimePickerPopWindow.Callback() {
            // Confirming copies the picked start hour and minute into the bean, then updateTime
            // refreshes the label and showTime.
            public void yes() {
                SingleTimePickerPopWindow.TimePickBean timePickBean = popWindow.getCurrentTime();
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                popWindow.dismiss();
                time.setHour(timePickBean.startHour);
                time.setMins(timePickBean.startMin);
                updateTime(time);
            }

            public void cancel() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                popWindow.dismiss();
            }
        });
    }

    /**
     * Writes the zero-padded "HH:mm" text that the save handler later parses by position.
     */
    private void updateTime(final TimeBean time) {
        if (time.getHour() != -1 && time.getMins() != -1) {
            tvTime.setText((time.getHour() < 10 ? "0" + time.getHour() : time.getHour()) + ":"
                    + (time.getMins() < 10 ? "0" + time.getMins() : time.getMins()));
        } else {
            tvTime.setText("");
        }
        // Kept in step with the label, so the next chooseTime call reopens at the time just shown.
        showTime = tvTime.getText().toString();
    }

}

/*
 * Lets the user enter a blood pressure reading by hand. Three HeightView rulers set systolic,
 * diastolic and heart rate, each mirrored into a TextView, and a popup sets a measurement time
 * that may not lie in the future. Save checks that the date label is filled. In guide mode it
 * shows a login prompt and registers a receiver that repeats the save after a login broadcast;
 * otherwise it saves at once. Saving builds a BloodPressure from the three TextViews and the
 * chosen time, inserts it into the local database as unsynced, posts RefreshBP, starts the sync
 * service when online, and then finishes whether or not the insert succeeded.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.gdp.device.data.model.LightDeviceData;
import com.hk1949.gdp.event.RefreshBP;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.DatePickerPopWindow3;
import com.hk1949.gdp.widget.NormalDialog;
import com.alnelin.view.HeightView;

import java.util.Calendar;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class BPWriteActivity extends NewBaseActivity {

    private CommonTitle commonTitle;
    private RelativeLayout layoutDate;
    private TextView tvDate;
    private Button btnSave;

    private HeightView viewSbp;
    private HeightView viewDbp;
    private HeightView viewHeartRate;

    private TextView tvSbp;
    private TextView tvDbp;
    private TextView tvHeartRate;

    /**
     * Rebuilt from the current TextView values on every save.
     */
    private BloodPressure tempSaveBean;

    /**
     * Created and registered on the first guide-mode prompt and reused afterwards; onDestroy
     * unregisters it only if it exists.
     */
    private BroadcastReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;

    private View rootView;

    private DatePickerPopWindow3.DatePickBean dateBean;
    /**
     * 测量血压的时间
     */
    private long time;

    /**
     * Filled by chooseDate from the current clock, with month converted to 1–12.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_write);

        initView();
        // initValue runs after initView because updateTime writes to tvDate.
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutDate = (RelativeLayout) findViewById(R.id.layout_date);
        tvDate = (TextView) findViewById(R.id.tv_date);
        btnSave = (Button) findViewById(R.id.btn_save);

        viewSbp = (HeightView) findViewById(R.id.view_sbp);
        viewDbp = (HeightView) findViewById(R.id.view_dbp);
        viewHeartRate = (HeightView) findViewById(R.id.view_heart_rate);

        tvSbp = (TextView) findViewById(R.id.tv_sbp);
        tvDbp = (TextView) findViewById(R.id.tv_dbp);
        tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);
        rootView = findViewById(R.id.rootView);
    }

    @Override
    protected void initValue() {
        dateBean = new DatePickerPopWindow3.DatePickBean();
        // A default of now means the date label is never empty when the screen opens.
        time = System.currentTimeMillis();
        updateTime(time);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        layoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                chooseDate();
            }
        });

        // Posted to the view's queue, so the index is set after onCreate returns rather than
        // during it.
        viewSbp.post(new Runnable() {
            @Override
            public void run() {

                viewSbp.setCurrentLineIndex(110);
            }
        });
        // tvSbp changes only through this listener, and inflateBloodPressureMeasure parses its
        // text as the systolic value.
        viewSbp.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int itemIndex, int itemValue) {
                Logger.e("gjj sbp", " index value:" + itemIndex);
                tvSbp.setText("" + itemValue);
            }
        });

        viewDbp.post(new Runnable() {
            @Override
            public void run() {
                viewDbp.setCurrentLineIndex(80);
            }
        });
        // Mirrors the diastolic ruler into tvDbp, which becomes the saved dbp.
        viewDbp.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int itemIndex, int itemValue) {
                tvDbp.setText("" + itemValue);
            }
        });

        viewHeartRate.post(new Runnable() {
            @Override
            public void run() {
                viewHeartRate.setCurrentLineIndex(80);
            }
        });
        // Mirrors the heart-rate ruler into tvHeartRate, which becomes the saved pulse rate.
        viewHeartRate.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int itemIndex, int itemValue) {
                tvHeartRate.setText("" + itemValue);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves only when a measurement time is shown.
                if (vertifyInfo()) {
                    save();
                }
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    /**
     * 选择日期
     */
    private void chooseDate() {
        // The popup always opens at the current clock, not at a previously chosen time.
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);
        // Each field is zero-padded to two digits, so month 3 gives "03" and minute 5 gives "05";
        // with a four-digit year, initTime is 12 digits in year-month-day-hour-minute order.
        String s_month = "";
        if (month < 10)
            s_month = "0" + month;
        else
            s_month = "" + month;
        String s_day = "";
        if (day < 10)
            s_day = "0" + day;
        else
            s_day = "" + day;
        String s_hour = "";
        if (hour < 10)
            s_hour = "0" + hour;
        else
            s_hour = "" + hour;
        String s_minute = "";
        if (minute < 10)
            s_minute = "0" + minute;
        else
            s_minute = "" + minute;
        String initTime = year + s_month + s_day + s_hour + s_minute;
        final DatePickerPopWindow3 mPopWindow = new DatePickerPopWindow3(getActivity(), initTime);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity to half opacity behind the popup; onDismiss, yes and cancel each
        // restore it to 1.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow3.Callback() {
            @Override
            public void yes() {
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                // Read before the check, so a rejected future pick still replaces dateBean while
                // time keeps its old value.
                dateBean = mPopWindow.getCurrentTime();
                // A future time keeps the popup open and leaves the label and the saved time
                // unchanged.
                if (dateBean.getTime().getTime() > System.currentTimeMillis()) {
                    Toast.makeText(BPWriteActivity.this, "请选择正确的测量时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                time = dateBean.getTime().getTime();
                mPopWindow.dismiss();
                Logger.e("rose", " 获取time " + time);
                // The label is refreshed only after time has been accepted.
                updateTime(time);
            }

            @Override
            public void cancel() {
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * 更新测量时间
     *
     * @param time 测量时间
     */
    private void updateTime(long time) {
        // Shown as year-month-day with hours and minutes, on a 24-hour clock.
        String timeStr = DateUtil.getFormatDate(time, "yyyy-MM-dd HH:mm");
        tvDate.setText(timeStr);
    }


    /**
     * 保存手动血压测量记录
     */
    private void save() {
        // In guide mode nothing is saved now; the save runs only after a login broadcast.
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // The null check keeps repeated prompts from registering the receiver more
                    // than once.
                    if (loginSuccessReceiver == null) {
                        loginSuccessReceiver = new LoginReceiver();
                        loginReceiverFilter = new IntentFilter("action_login_success");
                        registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                    }
                    Intent intent1 = new Intent();
                    intent1.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    // The save resumes when LoginReceiver sees action_login_success.
                    startActivityForResult(intent1, 10001);
                }
            });
        } else {
            saveWithLoginSuccess();
        }
    }


    /**
     * 验证是否已选择测量时间。
     *
     * @return 已选择测量时间时返回 true
     */
    private boolean vertifyInfo() {
        // Only an empty label fails, and initValue always fills it, so this rejects nothing unless
        // tvDate is cleared elsewhere.
        if (StringUtil.isNull(tvDate.getText().toString())) {
            Toast.makeText(getActivity(), "请选择测量时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void inflateBloodPressureMeasure() {
        showProgressDialog("");
        tempSaveBean = new BloodPressure();
        // Data source 0 here, versus 1 set by the device measurement screen.
        tempSaveBean.setDataSource(0);

        // A fresh random UUID is generated for every save attempt.
        tempSaveBean.setUuid(UUID.randomUUID().toString());
        // The record takes the person ID from mUserManager, while the insert call passes the
        // member ID from UserManager.getInstance().
        tempSaveBean.setPersonIdNo(mUserManager.getCurrentUser().getPersonIdNo());

        // The stored values are whatever the rulers last wrote into the TextViews.
        tempSaveBean.setDbp(Integer.parseInt(tvDbp.getText().toString()));
        tempSaveBean.setSbp(Integer.parseInt(tvSbp.getText().toString()));
        tempSaveBean.setPulseRate(Integer.parseInt(tvHeartRate.getText().toString()));

        tempSaveBean.setMeasureDatetime(time);

        // The modify time is set equal to the measurement time, not to the moment of saving.
        tempSaveBean.setModifyDatetime(time);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if a guide-mode prompt registered the receiver.
        if (loginSuccessReceiver != null)
            unregisterReceiver(loginSuccessReceiver);
    }

    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Filters on the same action string used when registering.
            if ("action_login_success".equals(intent.getAction())) {
                saveWithLoginSuccess();
            }
        }
    }

    /**
     * 保存手动测量得到的血压数据
     */
    private void saveWithLoginSuccess() {
        inflateBloodPressureMeasure();
        // Marked unsynced before insert, so a local record exists even when the sync service is
        // not started.
        tempSaveBean.setSync(LightDeviceData.SYNC_FLAG_UNSYNC);
        if (BloodPressureDBManager.getInstance().insert(
                tempSaveBean,
                UserManager.getInstance()
                        .getCurrentUser().getMemberIdNo())) {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();

            // RefreshBP is posted only after a successful insert.
            EventBus.getDefault().post(new RefreshBP());
            // The sync service starts only when the network is connected and guide mode is off.
            if (NetworkUtil.getInstance(getActivity()).getNetworkState() ==
                    NetworkUtil.NETWORK_STATE.Connected
                    && !AppConfig.isGuideMode()) {
                Intent synIntent = new Intent(BPWriteActivity.this, BloodPressureSynchronizeService.class);
                synIntent.setAction("com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC");
                startService(synIntent);
            }
        } else {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
        // Finishes in both branches, so a failed insert also closes the screen after its toast.
        finish();
    }

}

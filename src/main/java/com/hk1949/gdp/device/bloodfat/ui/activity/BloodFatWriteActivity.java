/*
 * Lets the user record one blood-fat measurement, made up of a measurement time and four lipid
 * values, and upload it. Taps arrive in onViewClicked through the view binder. The time row opens
 * a date picker that sets time, and each value row opens a value picker that sets one of
 * cholesterolTotal, triglyceride, hdl or ldl together with its label. Save runs canSave and then
 * rqSaveBF. That method either posts a one-element JSON array through rq_saveBF or, in guide mode,
 * asks the user to log in and registers a receiver that rebuilds the request and retries the save.
 * A successful result closes the screen with RESULT_OK.
 */
package com.hk1949.gdp.device.bloodfat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.device.bloodfat.data.net.BloodFatURL;
import com.hk1949.gdp.device.bloodfat.widget.BFDataChoosePopWindow;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.DatePickerPopWindow3;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血脂录入
 */
public class BloodFatWriteActivity extends NewBaseActivity {
    /**
     * Package-visible rather than private because the view binder in this package assigns and
     * clears these fields directly.
     */
    CommonTitle ctTitle;
    ImageView ivHeader;
    TextView tvMeasureTime;
    ImageView ivName;
    RelativeLayout layoutName;
    TextView tvTotalCholesterol;
    ImageView ivTotalCholesterol;
    RelativeLayout layoutTotalCholesterol;
    TextView tvTriglyceride;
    ImageView ivTriglyceride;
    RelativeLayout layoutTriglyceride;
    TextView tvHighDensityLipoprotein;
    ImageView ivHighDensityLipoprotein;
    RelativeLayout layoutHighDensityLipoprotein;
    TextView tvLowDensityLipoprotein;
    ImageView ivLowDensityLipoprotein;
    RelativeLayout layoutLowDensityLipoprotein;
    Button btnSave;
    LinearLayout rootView;

    /**
     * Last value read from the date picker; initValue seeds it with a new bean.
     */
    private DatePickerPopWindow3.DatePickBean dateBean;
    /**
     * Filled by chooseDate from the current clock, only to build the picker's starting text.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    /**
     * Measurement time in epoch milliseconds. It starts as the creation moment, is replaced by the
     * picker, is checked against now in canSave and is sent as measureDatetime.
     */
    private long time;
    /**
     * All four values start at 0.0 and change only through chooseBFValue; canSave judges
     * completeness from the matching labels, not from these doubles.
     */
    private double cholesterolTotal; // 胆固醇总量
    private double triglyceride; // 甘油三酯
    private double hdl; // 高密度脂蛋白
    private double ldl; // 低密度脂蛋白

    /**
     * Built by initRequest and rebuilt by the login receiver before a retried save.
     */
    private JsonRequestProxy rq_saveBF;

    /**
     * Null until the guide-mode save path first needs it; onDestroy unregisters only when it is
     * set.
     */
    private BroadcastReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_fat_write);
        // Binding must follow setContentView, since lookups search the inflated layout, and
        // precede initValue and initEvent, which use tvMeasureTime and ctTitle.
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initValue() {
        dateBean = new DatePickerPopWindow3.DatePickBean();
        // Defaults the measurement to now, so saving without opening the picker records the moment
        // the screen was created.
        time = System.currentTimeMillis();
        updateTime(time);
    }

    @Override
    protected void initEvent() {
        // The left title button closes the screen without saving; the right one does nothing.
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
        // The token is read here, so the login receiver calls this again before saving with the
        // new token.
        rq_saveBF = new JsonRequestProxy(getActivity(), BloodFatURL.saveBatchedBF(mUserManager.getToken(getActivity())));
        // Only onResponseError and onResult hide the progress dialog that rqSaveBF shows; the
        // local and success callbacks are empty.
        rq_saveBF.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String data) {

            }

            @Override
            public void onResponseSuccess(String data) {

            }

            @Override
            public void onResponseError(String data) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),data);
            }

            @Override
            public void onResult(String data) {
                hideProgressDialog();
                // The server's message is shown whatever the result. The screen closes only when
                // result equals "success"; any other result leaves the entered values in place for
                // another attempt.
                String message=mDataParser.getValue(data,"message",String.class);
                ToastFactory.showToast(getActivity(),message);
                String result=mDataParser.getValue(data,"result",String.class);
                if("success".equals(result)){
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    private void chooseDate() {// 测量时间
        // The picker always opens at the current clock time, not at the previously chosen
        // measurement time.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);// 当前小时
        minute = c.get(Calendar.MINUTE);// 当前分钟
        String monthStr = "";
        String dayStr = "";
        String hourStr = "";
        String minuteStr = "";
        // Each part is zero-padded to two digits so the string is a fixed yyyyMMddHHmm; for
        // example, year Y, month 3, day 7, hour 9 and minute 5 give Y followed by 03070905.
        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = "" + month;
        }
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = "" + day;
        }
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = "" + hour;
        }
        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = "" + minute;
        }
        String t = year + monthStr + dayStr + hourStr + minuteStr;
        final DatePickerPopWindow3 mPopWindow = new DatePickerPopWindow3(getActivity(), t);
        // Dims the activity window to half opacity while the picker is up; the dismiss listener
        // and both callbacks restore full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow3.Callback() {

            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                // time takes the picked value before the check. After a future pick, the label
                // still shows the old time while time holds the future one, which canSave then
                // rejects.
                dateBean = mPopWindow.getCurrentTime();
                time = dateBean.getTime().getTime();
                // A pick later than now keeps the picker open and shows a toast; only a past or
                // present pick closes it and updates the label.
                if (time > System.currentTimeMillis()) {
                    Toast.makeText(getActivity(), "请选择正确的测量时间", Toast.LENGTH_SHORT).show();
                } else {
                    mPopWindow.dismiss();
                    Logger.e("rose", " 获取time " + time);
                    updateTime(time);
                }
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    private void updateTime(long time) {
        // The label shows minutes only, while time keeps full millisecond precision for the
        // upload.
        String s = DateUtil.getFormatDate(time, "yyyy-MM-dd HH:mm");
        tvMeasureTime.setText(s);
    }

    /**
     * 保存血脂
     */
    private void rqSaveBF() {
        // In guide mode nothing is posted; the dialog hides its first button, and its second
        // button leads to the login screen.
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // 注册登录成功的广播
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
            // The progress dialog stays up until onResponseError or onResult hides it.
            showProgressDialog("保存中...");
            JSONArray jsonArray = new JSONArray();
            JSONObject jo = new JSONObject();
            // One record is built from the current field values; a value whose row was never
            // picked is still 0.0 here.
            try {
                jo.put("dataSource", 0);
                jo.put("measureDatetime", time);
                jo.put("personIdNo", mUserManager.getCurrentUser().getMemberIdNo());
                jo.put("cholesterolTotal", cholesterolTotal);
                jo.put("triglyceride", triglyceride);
                jo.put("hdl", hdl);
                jo.put("ldl", ldl);
                jo.put("symptom", "");
            } catch (JSONException e) {
                // A failed put is only printed, and the array is still posted with whatever keys
                // were added before the failure.
                e.printStackTrace();
            }
            // The body is a JSON array even though it carries only this one record.
            jsonArray.put(jo);

            rq_saveBF.post(jsonArray.toString());
        }
    }

    public void onViewClicked(View view) {
        // Value rows map to types 1 to 4 of chooseBFValue in the order total cholesterol,
        // triglyceride, HDL, LDL; any other id is ignored.
        switch (view.getId()) {
            case R.id.btn_save:
                if (canSave()) {
                    rqSaveBF();
                }
                break;
            case R.id.layout_name:
                chooseDate();
                break;
            case R.id.layout_total_cholesterol:
                chooseBFValue(1);
                break;
            case R.id.layout_triglyceride:
                chooseBFValue(2);
                break;
            case R.id.layout_high_density_lipoprotein:
                chooseBFValue(3);
                break;
            case R.id.layout_low_density_lipoprotein:
                chooseBFValue(4);
                break;
            default:
                break;
        }
    }

    private boolean canSave() {
        // The time check runs first, so a future time is reported even when values are also
        // missing.
        if (time > System.currentTimeMillis()) {
            ToastFactory.showToast(getActivity(), "时间大于当前时间，请重新选择");
            return false;
        } else if (StringUtil.isNull(tvTotalCholesterol.getText().toString())
                || StringUtil.isNull(tvTriglyceride.getText().toString())
                || StringUtil.isNull(tvHighDensityLipoprotein.getText().toString())
                || StringUtil.isNull(tvLowDensityLipoprotein.getText().toString())) {
            ToastFactory.showToast(getActivity(), "数据不完整，请完善后再保存");
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param type 1、胆固醇总量，2、甘油三酯，3、高密度脂蛋白，4、低密度脂蛋白
     */
    private void chooseBFValue(final int type) {
        // A new picker is created on every call; type is final so the callback knows which field
        // to write.
        final BFDataChoosePopWindow mPopWindow = new BFDataChoosePopWindow(getActivity());
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new BFDataChoosePopWindow.Callback() {

            @Override
            public void yes(double value, String desc) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                // The number and the display text are stored separately: value is what rqSaveBF
                // posts, while desc goes to the label that canSave checks.
                switch (type) {
                    case 1: // 胆固醇总量
                        cholesterolTotal = value;
                        tvTotalCholesterol.setText(desc);
                        break;
                    case 2: // 甘油三酯
                        triglyceride = value;
                        tvTriglyceride.setText(desc);
                        break;
                    case 3: // 高密度脂蛋白
                        hdl = value;
                        tvHighDensityLipoprotein.setText(desc);
                        break;
                    case 4: // 低密度脂蛋白
                        ldl = value;
                        tvLowDensityLipoprotein.setText(desc);
                        break;
                    // A type outside 1 to 4 still dismisses the picker but stores nothing.
                    default:
                        break;
                }
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if the guide-mode path registered it.
        if (loginSuccessReceiver != null)
            unregisterReceiver(loginSuccessReceiver);
    }

    /**
     * An inner class, so it can call the activity's initRequest and rqSaveBF directly.
     */
    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The action is checked again beyond the filter. On a match the save is retried
            // without running canSave again, using the values still held in the fields.
            if ("action_login_success".equals(action)) {
                initRequest();
                rqSaveBF();
            }
        }
    }
}

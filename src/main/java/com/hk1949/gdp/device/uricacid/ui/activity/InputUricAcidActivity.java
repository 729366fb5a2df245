/*
 * Lets the user enter one uric acid reading with its time and post it to the server. onCreate
 * binds views, then initView sets up the scale, initValue starts the time at now, initEvent wires
 * the title and scale listeners, and initRequest builds the save request; the later steps rely on
 * the views bound first. The scale listener and the date picker write the shared uaValue and time
 * fields, which rqSaveUA reads when the save button is pressed. In guide mode the save becomes a
 * login prompt, and a later login broadcast rebuilds the request and retries the save. A success
 * result closes the screen with RESULT_OK.
 */
package com.hk1949.gdp.device.uricacid.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.hk1949.gdp.device.uricacid.data.net.UricAcidURL;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.DatePickerPopWindow3;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;
import com.alnelin.view.HeightView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputUricAcidActivity extends NewBaseActivity {


    /**
     * Package-private so the generated view binder can assign them during ButterKnife.bind; they
     * are null before binding and after unbind.
     */
    CommonTitle ctTitle;
    TextView tvMeasureTime;
    RelativeLayout layoutTime;
    HeightView viewUaValue;
    TextView tvUricAcid;

    Button btnSave;
    LinearLayout rootView;

    //选择器变量
    private int year, month, day, hour, minute;

    /**
     * Replaced by the picker's current time on confirm, even when that time is then rejected as
     * being in the future.
     */
    private DatePickerPopWindow3.DatePickBean dateBean;
    private JsonRequestProxy rq_saveUA;
    /**
     * Changes only in the scale listener; until that fires it stays 0.
     */
    private int uaValue;
    /**
     * Epoch milliseconds of the reading; starts at now and changes only when a picked time is not
     * later than now.
     */
    private long time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_uric_acid);
        // Binding must run before initView, which calls into viewUaValue.
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        // setLines and setStartLineValue configure the scale; the initial index is posted so it is
        // applied once the view is attached and laid out, not during onCreate.
        viewUaValue.setLines(2000);
        viewUaValue.setStartLineValue(50);
        viewUaValue.post(new Runnable() {
            @Override
            public void run() {
                viewUaValue.setCurrentLineIndex(300);
            }
        });
    }

    @Override
    protected void initValue() {
        dateBean=new DatePickerPopWindow3.DatePickBean();
        // Defaults the reading time to now, so saving without opening the picker sends the current
        // time.
        time = System.currentTimeMillis();
        updateTime(time);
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

            }
        });
        viewUaValue.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int index, int value) {
                // The shown text and the saved value come from the same callback, so the two stay
                // in step.
                tvUricAcid.setText("" + value);
                uaValue = value;
            }
        });
    }

    @Override
    protected void initRequest() {
        // The URL, token included, is built here, and again by the login receiver so that the
        // save after login carries the new token.
        rq_saveUA = new JsonRequestProxy(getActivity(), UricAcidURL.
                saveBatchedUricAcid(mUserManager.getToken(getActivity())));
        rq_saveUA.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseError(String errorMessage) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errorMessage);
            }

            @Override
            public void onResponseLocal(String responseMessage) {

            }

            @Override
            public void onResponseSuccess(String successMessage) {

            }

            // Any result closes the progress dialog and shows the server message; only a result
            // code of success sets RESULT_OK and closes the screen, otherwise the user stays and
            // can save again.
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                String message = mDataParser.getValue(result, "message", String.class);
                ToastFactory.showToast(getActivity(), message);
                String resultCode = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(resultCode)) {//成功
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    public void onViewClicked(View view) {
        // Both bound clicks arrive here; any other id is ignored.
        switch (view.getId()) {
            case R.id.btn_save:
                rqSaveUA();
                break;
            case R.id.layout_time:
                chooseDate();
                break;
        }
    }

    private void chooseDate() {
        Calendar calendar = Calendar.getInstance();

        // Seeded from the current clock, not the last chosen time, so reopening the picker starts
        // from now again.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        String monthStr = month < 10 ? "0" + month : "" + month;
        String dayStr = day < 10 ? "0" + day : "" + day;
        String hourStr = hour < 10 ? "0" + hour : "" + hour;
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        // Builds a zero-padded yyyyMMddHHmm string: month 3, day 2, hour 9, minute 5 become 03,
        // 02, 09, 05, appended after the four-digit year.
        String startDateStr = year + monthStr + dayStr + hourStr + minuteStr;

        final DatePickerPopWindow3 mPopWindow = new DatePickerPopWindow3(getActivity(), startDateStr);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the window behind the picker; the dismiss listener restores full opacity.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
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
                dateBean = mPopWindow.getCurrentTime();

                // A time later than now shows a toast and returns before dismiss, so the picker
                // stays open and the time to send stays as it was.
                if (dateBean.getTime().getTime() > System.currentTimeMillis()) {
                    Toast.makeText(InputUricAcidActivity.this, "请选择正确的测量时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a time at or before now reaches here and becomes the time sent on save.
                time = dateBean.getTime().getTime();

                mPopWindow.dismiss();
                Logger.e("mira"," 获取time " +time);
                // The label is refreshed only after a time is accepted, so it matches the time
                // field.
                updateTime(time);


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

    private void updateTime(long time){
        // Shows minute precision only; seconds and milliseconds stay in time and are sent as they
        // are.
        String timeFormat = DateUtil.getFormatDate(time, "yyyy-MM-dd HH:mm");
        tvMeasureTime.setText(timeFormat);
    }
    /**
     * Created on the first login prompt and registered once; onDestroy unregisters it only if it
     * was created.
     */
    private BroadcastReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;

    private void rqSaveUA() {
        if (AppConfig.isGuideMode()) {  //请先注册登录！弹窗
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // The null check keeps repeated prompts from registering a second receiver.
                    if (loginSuccessReceiver == null) {
                        loginSuccessReceiver = new LoginReceiver();
                        loginReceiverFilter = new IntentFilter("action_login_success");
                        registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                    }
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    // The retry after login runs from the broadcast receiver below.
                    startActivityForResult(intent, 10001);
                }
            });
            return;
        }

        // Hidden again in onResponseError or onResult.
        showProgressDialog("保存中...");

        // The endpoint takes a batch, so the single reading is wrapped in a one-element array.
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();

        try {
            // dataSource is always sent as 0 and symptom as an empty string from this screen.
            object.put("dataSource", 0);
            object.put("measureDatetime", time);
            object.put("personIdNo", mUserManager.getCurrentUser().getMemberIdNo());
            object.put("uricAcidValue", uaValue);
            object.put("symptom","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(object);
        rq_saveUA.post(jsonArray.toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the receiver exists only after a guide-mode save attempt.
        if (loginSuccessReceiver != null)
            unregisterReceiver(loginSuccessReceiver);
    }

    private class LoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilding the request first picks up the token issued at login; rqSaveUA then posts
            // the pending reading with the current uaValue and time.
            if ("action_login_success".equals(intent.getAction())) {
                initRequest();
                rqSaveUA();
            }
        }
    }
}

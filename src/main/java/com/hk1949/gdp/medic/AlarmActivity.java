/*
 * Shows a dialog-sized medication reminder built from comma-separated names, amounts and units in
 * a MedicRemindBean passed as the "medic" extra. The user can either confirm taking the medicine,
 * which posts one record per drug to the server, or snooze it. Confirming finishes the activity
 * and broadcasts RefreshHealthRecord only after the server reports success. Snoozing stores a new
 * time through MedicAlarmManager under the "alarmId" extra, or -1 if that extra is missing.
 */
package com.hk1949.gdp.medic;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.MedicRemindBean;
import com.hk1949.gdp.event.RefreshHealthRecord;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.medic.alarm.MedicAlarmManager;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmActivity extends Activity {
    private TextView tvToEat;// 立即服药
    private TextView tvRemindAgain;// 稍后提醒
    private TextView tvRemindContent;// 提醒内容
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private MedicRemindBean medicBean;
    private int alarmId;
    private UserManager mUserManager;

    private JsonRequestProxy rq_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除默认标题
        medicBean = (MedicRemindBean) getIntent().getSerializableExtra("medic");
        alarmId = getIntent().getIntExtra("alarmId", -1);
        mUserManager = UserManager.getInstance(this);
        // setAlarm reads medicBean, so the extras must be read before it runs; initRQs must run
        // before any tap reaches rqSave.
        setAlarm();
        initRQs();
    }

    private void setAlarm() {
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.medic_remind_content_dialog, null);
        setContentView(contentLayout);
        // 获取dialog的window参数
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // 声明一个dm类去接收屏幕参数对象
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕的宽和高
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 设置dialog的属性
        // 宽度为屏幕的3/4
        attributes.width = dm.widthPixels * 3 / 4;
        // On a 1080×1920 screen the window becomes 810×960 px.
        attributes.height = dm.heightPixels / 2;
        getWindow().setAttributes(attributes);

        tvToEat = (TextView) contentLayout.findViewById(R.id.tv_toEat);
        tvRemindAgain = (TextView) contentLayout.findViewById(R.id.tv_remindAgain);
        tvRemindContent = (TextView) contentLayout.findViewById(R.id.tv_medic_content);

        // Names and amounts are paired by index. "A,B" with "1,2" shows "1、A 1片" and "2、B 2片" on
        // separate lines, with 片 added after every amount.
        String[] names = medicBean.getMedicName().split(",");
        String[] nums = medicBean.getMedicNum().split(",");
        Logger.e("length", " medicName length " + names.length + " medicNum.length " + nums.length);

        StringBuffer content = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            content.append((i + 1) + "、" + names[i] + " " + nums[i] + "片\n");
        }
        tvRemindContent.setText(content.toString());

        tvToEat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 保存用药信息
                rqSave();
            }
        });

        Calendar calendar = Calendar.getInstance();

        long beforeValue = calendar.getTimeInMillis();
        long tempvalue = System.currentTimeMillis();
        Logger.e("beforeTime", " beforeTime value " + sdf.format(tempvalue) + " temp value " + sdf.format(beforeValue));

        calendar.add(Calendar.MINUTE, 5);
        // The snooze time is fixed when the dialog is built, so it is five minutes after the
        // reminder appeared, not after the button was tapped.
        final long timeAgain = calendar.getTimeInMillis();

        Logger.e("timeAgain", " timeAgain value " + sdf.format(timeAgain));

        tvRemindAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastFactory.showToast(AlarmActivity.this, "五分钟后再提醒");
                Logger.e("tvRemindAgain", " alarmId value " + alarmId);
                // Under -1 when the "alarmId" extra was missing.
                MedicAlarmManager.saveRemindAgain(AlarmActivity.this, alarmId, timeAgain);
                finish();
            }
        });
    }

    private void initRQs() {
        rq_save = new JsonRequestProxy(URL.addMedicRecord(mUserManager.getToken()));
        rq_save.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                saveResponse(result);
            }

            @Override
            public void onResponseSuccess(String data) {
            }

            @Override
            public void onResponseError(String errorInfo) {
                ToastFactory.showToast(AlarmActivity.this, errorInfo);
            }

            @Override
            public void onResponseLocal(String status) {
            }

            // JsonUtil.getSuccess returning non-null is the only success signal; the activity
            // stays open on failure so the user can retry.
            private void saveResponse(String result) {
                JSONObject json = JsonUtil.getSuccess(AlarmActivity.this, result);
                if(json != null){
                    finish();
                    //请求服药记录列表更新数据
                    EventBus.getDefault().post(new RefreshHealthRecord());
                }else{
                    //保存失败
                    ToastFactory.showToast(AlarmActivity.this, "用药失败");
                }
            }
        });
    }

    private void rqSave() {
        // Cancels any request still pending on this proxy so that repeated taps do not leave
        // several saves running.
        rq_save.cancel();
        try {
            JSONObject json = new JSONObject();
            JSONArray objList = new JSONArray();
            String[] names = medicBean.getMedicName().split(",");
            String[] nums = medicBean.getMedicNum().split(",");
            String[] unites = medicBean.getMedicUnite().split(",");
            // One record per name. A missing unit falls back to "片"; e.g. names "A,B" with units
            // "粒" give 粒 for A and 片 for B.
            for(int i = 0; i < names.length; i++){
                JSONObject obj = new JSONObject();
                obj.put("drugName", names[i]);
                obj.put("drugUseAmount", nums[i]);
                // Saved with the reminder's own unit for this drug.
                obj.put("drugUseUnit", i < unites.length ? unites[i] : "片");
                obj.put("personIdNo", mUserManager.getPersonId());
                //用药时间
                obj.put("eatTime",System.currentTimeMillis());
                obj.put("createDatetime", new Date().getTime());
                obj.put("modifyDateTime", new Date().getTime());
                obj.put("detailIdNo","2");
                objList.put(obj);
            }
            json.put("objList", objList);
            rq_save.post(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

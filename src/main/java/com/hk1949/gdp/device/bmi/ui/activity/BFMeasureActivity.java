/*
 * Runs a body-fat measurement with a Bluetooth scale. Height, age and sex are gathered and passed
 * to a MelvaLioBtScaleHelper; when the scale reports a stable reading, the results go to
 * AddBFDataActivity and this screen closes. On Android 6 and later it first needs coarse and fine
 * location before any helper is built. celiang() is the only place a helper is created: the first
 * call fills the three profile fields from the user manager, later calls stop the old helper, and
 * every call reads the fields back to build a new one. The helper runs between onStart and onStop,
 * and each confirmed picker choice rebuilds and restarts it.
 */
package com.hk1949.gdp.device.bmi.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.utils.AgeUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.HeightNumberPickerPopWindow;
import com.hk1949.gdp.widget.SexPickerPopWindow;
import com.melvalio.api.btscale.MelvaLioBtScaleHelper;

import java.util.ArrayList;
import java.util.List;

public class BFMeasureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Height picker range, in the centimetre units that the BMI calculation divides by 100.
     */
    public static final int MAX_HEIGHT = 250;
    public static final int MIN_HEIGHT = 50;
    /**
     * Age picker range, passed by onClick.
     */
    public static final int MAX_AGE = 120;
    public static final int MIN_AGE = 0;

    /**
     * Bound to the main looper so mRunnable, which touches tv_weight, runs on the UI thread.
     */
    private Handler mHandler;

    private TextView tv_height, tv_date, tv_weight, tv_sex, tv_buy;
    /**
     * Values last read from the fields in celiang and passed to the helper. sexInt is 0 for 男 and
     * 1 for anything else.
     */
    int age, height;
    int sexInt;
    String sex;
    private LinearLayout lay_right_text;
    View layout_height;
    View layout_date;
    View layout_sex;
    private ImageView tv_left, ivIcon;
    /**
     * Which field the number picker edits: 1 for height, 2 for age. onClick sets it before
     * chooseHeightOrAge and the picker's yes() read it.
     */
    private int chooseType = 1;
    /**
     * Picker start value; despite the name, it comes from the height or the age field depending on
     * chooseType.
     */
    private int ageSelected = 0;
    long birthTime;

    /**
     * Null until the first celiang call. The lifecycle methods check for null because permission
     * may still be pending when onStart runs.
     */
    private MelvaLioBtScaleHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bfmeasure);
        initView();
        mHandler = new Handler(getMainLooper());
        setListeners();

        //checkSelfPermission 作用：判断当前设备是否获取了指定权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionsList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!permissionsList.isEmpty()) {
                // Request code 5 is matched in onRequestPermissionsResult, which builds and also
                // starts the helper, because onStart has already run while helper was still null.
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 5);
            } else {
                celiang();
            }
        } else {
            celiang();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // Any denied entry clears success. If the arrays come back empty, the loop runs
                // zero times and success stays true.
                boolean success = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                        success = false;
                    }
                }

                // Unlike the onCreate path, start must be called here because onStart has already
                // passed.
                if (success) {
                    celiang();
                    helper.start();
                } else {
                    // Without location the scale cannot be scanned for, so the screen closes.
                    ToastFactory.showToast(getActivity(), "您未获取与蓝牙设备通讯的权限，请退出后重试");
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void initView() {
        setTitle("体脂测量");
        setLeftImageButtonListener(finishActivity);

        layout_height = findViewById(R.id.layout_height);
        layout_date = findViewById(R.id.layout_date);
        layout_sex = findViewById(R.id.layout_sex);

        layout_height.setOnClickListener(this);
        layout_date.setOnClickListener(this);
        layout_sex.setOnClickListener(this);

        tv_height = (TextView) findViewById(R.id.tv_height);
        tv_left = (ImageView) findViewById(R.id.iv_top_left);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_date = (TextView) findViewById(R.id.tv_date);
        ivIcon = (ImageView) findViewById(R.id.ivIcon);
        tv_weight = (TextView) findViewById(R.id.tv_weight);

        Logger.e("initView", " getSex value " + mUserManager.getSex());
        // A missing sex or 男 shows the male icon and any other value the female one, matching the
        // 男 default that celiang writes into tv_sex.
        if (isNull(mUserManager.getSex()) || mUserManager.getSex().equals("男")) {
            ivIcon.setBackgroundResource(R.drawable.male);
        } else {
            ivIcon.setBackgroundResource(R.drawable.female);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void celiang() {
        // First call only: seed the fields from the profile. A height below 1 falls back to 175
        // and a missing sex to 男. Age comes from the birth value, or 0 when it is empty; with no
        // current or main user, the age field shows 18.
        if (null == helper) {

            int heightValue = mUserManager.getHeight() >= 1 ? mUserManager.getHeight() : 175;
            tv_height.setText(String.valueOf(heightValue));

            String sexValue = !isNull(mUserManager.getSex()) ? mUserManager.getSex() : "男";
            tv_sex.setText(sexValue);

            if (mUserManager.getCurrentUser() != null && mUserManager.getMainUserCached() != null) {
                String birth = mUserManager.getDateOfBirth();
                // The stored birth value is a numeric string parsed to long for AgeUtil;
                // Long.parseLong throws on anything else.
                int int_age = !isNull(birth) ? AgeUtil.getAge(Long.parseLong(birth)) : 0;
                tv_date.setText(String.valueOf(int_age));
            } else {
                tv_date.setText("18");
            }
        } else {
            // Later calls stop the running helper before a new one replaces it, so two helpers are
            // never listening at once.
            helper.stop();
        }

        // The text fields are the source of truth, so picker edits reach the new helper. parseInt
        // relies on every path writing plain digits into tv_height and tv_date.
        sexInt = "男".equals(tv_sex.getText().toString()) ? 0 : 1;
        height = Integer.parseInt(tv_height.getText().toString());
        age = Integer.parseInt(tv_date.getText().toString());
        helper = new MelvaLioBtScaleHelper(this, height, age, sexInt);
        // realtimeData updates the live weight while the user stands on the scale; stableData ends
        // the session.
        helper.setOnYoWeightListener(new MelvaLioBtScaleHelper.OnYoWeightListener() {
            @Override
            public void stableData(int weightBaby, int connectStatus, float weight, float weightTag, float fat, float muscle, float water, float bone, float metabolism, int visceralFat, int age) {
                // Stop first so no further readings arrive while the result screen opens.
                helper.stop();
                // This local shadows the int field and holds height in metres. Example: 175 cm and
                // 70 kg give 1.75 m and 70 / 1.75 / 1.75 ≈ 22.86.
                float height = Integer.parseInt(tv_height.getText().toString()) * 1.0f / 100;
                float kg = weight;
                float bmi = kg / height / height;
                float fatPercentage = fat;
                float musclePercentage = muscle;
                float waterPercentage = water;
                float boneMass = bone;
                // The integer level is widened to float, so its extra reads like 9.0 rather than
                // 9.
                float visceralFatPercentage = visceralFat;
                // The helper sends the basal metabolism, then the visceral fat level, then the
                // metabolic (body) age, not the age that was passed to the helper.
                int bodyAge = age;
                // Rounded to the nearest whole number, e.g. 1523.6 becomes 1524.
                int BMR = Math.round(metabolism);
                Logger.e(
                        "weight " + weight +
                                " bmi " + bmi +
                                " fatPer " + fatPercentage +
                                " musPer " + musclePercentage +
                                " waterPer " + waterPercentage +
                                " boneMass " + boneMass +
                                " visceralFatPercentage " + visceralFatPercentage +
                                "bodyAge " + bodyAge +
                                " BMR " + BMR
                );

                // Every value travels as a string, and the sex goes as its text (男 or 女) rather
                // than sexInt. finish() below takes this screen off the back stack.
                Intent i = new Intent(BFMeasureActivity.this, AddBFDataActivity.class);
                i.putExtra("gender", tv_sex.getText().toString());
                i.putExtra("weight", String.valueOf(kg));
                i.putExtra("height", tv_height.getText().toString());
                i.putExtra("bmi", String.valueOf(bmi));
                i.putExtra("fatPercentage", String.valueOf(fatPercentage));
                i.putExtra("musclePercentage", String.valueOf(musclePercentage));
                i.putExtra("waterPercentage", String.valueOf(waterPercentage));
                i.putExtra("boneMass", String.valueOf(boneMass));
                i.putExtra("visceralFatPercentage", String.valueOf(visceralFatPercentage));
                i.putExtra("bodyAge", String.valueOf(bodyAge));
                i.putExtra("BMR", String.valueOf(BMR));
                startActivity(i);
                finish();
            }

            @Override
            public void realtimeData(int status, float weight) {
                Log.e("realtimeData", status + "        " + weight);
                tv_weight.setVisibility(View.VISIBLE);
                tv_weight.setText(weight + "kg");
                // The one-second timer restarts on each reading, so the weight hides one second
                // after the last update rather than after the first.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 1000);
            }

            @Override
            public void error(String error) {
                Log.e("error", error);
            }

            @Override
            public void getFactory(String result) {
                // Factory results are only logged.
                Log.e("error", result);
            }
        });
        // init prepares the helper but does not start it. Start comes from onStart, the permission
        // result or the picker callbacks.
        helper.init();

    }

    /**
     * Hides the live weight; realtimeData schedules it.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            tv_weight.setVisibility(View.GONE);
        }
    };

    private void setListeners() {
        tv_left.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // With the start call in onStart, the helper runs only while the screen is visible.
        if (null != helper) {
            helper.stop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != helper) {
            helper.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onStop has normally stopped the helper already by the time this runs.
        if (null != helper) {
            helper.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_left:
                onBackPressed();
                break;

            case R.id.layout_height:   //身高
                chooseType = 1;
                chooseHeightOrAge(MIN_HEIGHT, MAX_HEIGHT);
                break;

            case R.id.layout_date:   //年龄
                chooseType = 2;
                chooseHeightOrAge(MIN_AGE, MAX_AGE);
                break;

            case R.id.layout_sex:   //性别
                chooseSex();
                break;

            case R.id.tv_buy:   //购买
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // Page index 4 tells MainActivity which page to open; this screen stays
                // underneath.
                intent.putExtra("key_launch_page", 4);
                startActivity(intent);
                break;

        }
    }

    /**
     * @param : min:需要显示的最小数值；max:需要显示的最大数值。
     * @功能描述 选择年龄或者身高
     */

    private void chooseHeightOrAge(int min, int max) {

        // Seeds the picker with the current value of the field being edited.
        if (chooseType == 1) {
            ageSelected = Integer.parseInt(tv_height.getText().toString());
        } else if (chooseType == 2) {
            ageSelected = Integer.parseInt(tv_date.getText().toString());
        }

        final HeightNumberPickerPopWindow mPopWindow =
                new HeightNumberPickerPopWindow(getActivity(), ageSelected, min, max);
        // 设置layout在PopupWindow中显示的位置

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity behind the popup. The dismiss listener and both button callbacks set
        // alpha back to 1.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        mPopWindow.showAtLocation((View) this.findViewById(R.id.lay_root),
                Gravity.BOTTOM, 0, 0);

        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        mPopWindow.setCallBack(new HeightNumberPickerPopWindow.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                HeightNumberPickerPopWindow.NumberPickBean pickBean = mPopWindow.getNumber();
                if (chooseType == 1) {
                    // If the picker returns no value, height falls back to 170 and age to 24,
                    // which differ from celiang's defaults of 175 and 18.
                    int number = pickBean != null ? pickBean.number : 170;
                    tv_height.setText(String.valueOf(number));
                } else if (chooseType == 2) {
                    int number = pickBean != null ? pickBean.number : 24;
                    tv_date.setText(String.valueOf(number));

                }
                // Rebuild the helper with the new value and start it straight away, since no
                // lifecycle callback will.
                celiang();
                helper.start();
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

    /**
     * @功能描述 选择性别
     */

    private void chooseSex() {

        SexPickerPopWindow popWindow = new SexPickerPopWindow(getActivity());
        // 设置layout在PopupWindow中显示的位置
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        popWindow.showAtLocation((View) this.findViewById(R.id.lay_root),
                Gravity.BOTTOM, 0, 0);

        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        popWindow.setCallBack(new SexPickerPopWindow.Callback() {
            @Override
            public void chooseSex(int sex) {
                // 1 maps to 男 and 2 to 女. Any other code leaves the text unchanged but still
                // rebuilds the helper.
                if (1 == sex) {
                    tv_sex.setText("男");
                    ivIcon.setBackgroundResource(R.drawable.male);

                } else if (2 == sex) {
                    tv_sex.setText("女");
                    ivIcon.setBackgroundResource(R.drawable.female);

                }
                celiang();
                helper.start();
            }
        });

    }

}

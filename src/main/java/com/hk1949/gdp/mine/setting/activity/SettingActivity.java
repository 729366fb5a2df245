/*
 * Builds the settings hub. It shows the user's phone number and the app's version name, and routes
 * taps to account settings, system settings, the function introduction page, and the user
 * agreement and privacy policy pages. Rule pages are opened in TypeRuleDetailActivity with a
 * KEY_TYPE extra that selects the document to load. The exit button hands logout to the
 * application object. onCreate gets the user manager and preferences before calling initView,
 * initValue, initEvent and initProtocol, since initValue reads both the manager and the views.
 */
package com.hk1949.gdp.mine.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;
import com.hk1949.gdp.global.business.request.SysDictRequester;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hyphenate.easeui.widget.EaseSwitchButton;

/**
 * 我的模块-设置
 */
public class SettingActivity extends BaseActivity {

    /**
     * Obtained in onCreate before initValue reads the phone number from it.
     */
    private UserManager mUserManager;
    private SysDictRequester sysDictRequester = new SysDictRequester();
    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();
    private SharedPreferences sharedPreferences;

    private CommonTitle commonTitle;
    private LinearLayout layoutNotice; // 消息提醒
    private RelativeLayout layoutSystemSetting; // 系统设置
    private RelativeLayout layoutAboutCompany;
    private RelativeLayout layoutFeedback; // 意见反馈
    private RelativeLayout layoutEvaluation; // 评价
    private RelativeLayout layoutClearcache; // 清除缓存
    private RelativeLayout layoutHelpMsg;
    private RelativeLayout layoutAccountSetting;    //账户设置
    private RelativeLayout layoutIntroduceFunction; // 功能简介
    private RelativeLayout layoutWelcome;
    private TextView tvClear; // 清除
    private ImageView ivLogo;
    private TextView tvNameVersion; // 版本名称
    private TextView tvVersion; // 版本号
    private TextView tvExit; // 退出
    private Button btnExitSystem; // 退出系统
    private TextView tvDoctorPhone; // 手机号码

    private RelativeLayout rl_switch_sound; // 声音设置
    private RelativeLayout rl_switch_vibrate; // 震动设置
    private EaseSwitchButton soundSwitch; // 声音的开关
    private EaseSwitchButton vibrateSwitch; // 震动开关
    private ToggleButton changeShakeFeedback;
    private View shakeFeedbackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        mUserManager = UserManager.getInstance(getActivity());
        sharedPreferences = this.getSharedPreferences("msgSet", MODE_PRIVATE);
        initView();
        initValue();
        initEvent();
        initProtocol();
    }

    private void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutAccountSetting = (RelativeLayout) findViewById(R.id.layout_account_setting);
        layoutSystemSetting = (RelativeLayout) findViewById(R.id.layout_system_setting);
        layoutIntroduceFunction = (RelativeLayout) findViewById(R.id.layout_introduce_function);
        layoutWelcome = (RelativeLayout) findViewById(R.id.layout_welcome);
        tvNameVersion = (TextView) findViewById(R.id.tv_name_version);
        tvDoctorPhone = (TextView) findViewById(R.id.tv_doctor_phone);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        btnExitSystem = (Button) findViewById(R.id.btn_exit_system);
    }


    private void initValue() {
        // Shows an empty string when the stored phone number is null or empty.
        tvDoctorPhone.setText(StringUtil.isNull(mUserManager.getMobilePhone()) ? "" : mUserManager.getMobilePhone());
        // getAppVersionName never returns null, so the label falls back to empty text when the
        // version cannot be read.
        tvNameVersion.setText(getAppVersionName(getActivity()));
    }

    private void initEvent() {
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                // The left title action closes the screen; the right action does nothing.
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        layoutAccountSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this,AccoutSettingActivity.class);
                startActivity(intent);

            }
        });
        btnExitSystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is handed entirely to the application instance; this handler does not
                // finish the screen itself.
                BaseApplication.getInstance().logoutFromApp();
            }
        });
        layoutSystemSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SystemSettingActivity.class);
                startActivity(intent);
            }
        });

        // 功能介绍页面
        layoutIntroduceFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),TypeRuleDetailActivity.class);
                // KEY_FUNCTION_INTRODUCE (6) tells TypeRuleDetailActivity which page to load.
                intent.putExtra(TypeRuleDetailActivity.KEY_TYPE,TypeRuleDetailActivity.KEY_FUNCTION_INTRODUCE);
                startActivity(intent);
            }
        });

    }

    /**
     * Reads versionName for this app's own package. It returns an empty string if the name is null
     * or empty, or if any exception is thrown before the assignment, so callers never receive
     * null.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            int versionCode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Turns one TextView into two links. A single spanned text holds both titles with a divider
     * between them, and each title gets its own ClickableSpan that opens TypeRuleDetailActivity
     * with a different KEY_TYPE. Span bounds come from the lengths of the literal prefixes: the
     * first covers [0, 6), the length of 《用户协议》; the second runs from 7, after the divider, to the
     * full length 13. This leaves the divider at index 6 unclickable, and changing the displayed
     * text means updating these literals too.
     */
    public void initProtocol(){
        TextView tv_protocol = (TextView) findViewById(R.id.tv_protocol);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append("《用户协议》丨《隐私政策》");
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), TypeRuleDetailActivity.class);
                intent.putExtra(TypeRuleDetailActivity.KEY_TYPE, TypeRuleDetailActivity.KEY_REGISTRATION_PROTOCOL);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                // Replaces the default link colour with the app's blue and keeps the underline.
                tp.setColor(getResources().getColor(R.color.blue_1));
                tp.setUnderlineText(true);
            }
        }, 0, "《用户协议》".length(), 0);
        spanBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), TypeRuleDetailActivity.class);
                intent.putExtra(TypeRuleDetailActivity.KEY_TYPE, TypeRuleDetailActivity.KEY_PRIVACY_POLICY);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                tp.setColor(getResources().getColor(R.color.blue_1));
                tp.setUnderlineText(true);
            }
        }, "《用户协议》丨".length(),  "《用户协议》丨《隐私政策》".length(), 0);
        // Without LinkMovementMethod the spans would still be drawn, but taps would not reach
        // their onClick.
        tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        // The SPANNABLE buffer type keeps the clickable spans attached to the displayed text.
        tv_protocol.setText(spanBuilder, TextView.BufferType.SPANNABLE);
    }


}

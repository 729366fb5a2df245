/*
 * Builds an about screen. initView sets the header text and writes a fixed intro paragraph into an
 * MTextView at 14sp in grey. It also appends the app version to a text view and makes one layout
 * row open WebViewerActivity with a fixed page address and header. Two static helpers read the
 * installed package's PackageInfo: one returns the version name, the other the version code as
 * text. Both return an empty string when the version name is null or empty.
 */
package com.hk1949.gdp.mine.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.widget.MTextView;

public class AboutCompanyActivity extends BaseActivity {

    private TextView tvVersion;

    private MTextView tv_intro;

    private TextView tvTopTitle;

    View layout_about_company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_company);
        // initView depends on the layout set just above, since every view it touches is found by
        // id in that layout.
        initView();
        setLeftImageButtonListener(finishActivity);

    }

    private void initView() {
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvTopTitle = (TextView) findViewById(R.id.tx_top_title);
        layout_about_company = findViewById(R.id.layout_about_company);

        tvTopTitle.setText("关于安和");
        tv_intro = (MTextView)findViewById(R.id.tv_intro);
        tv_intro.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        tv_intro.setTextColor(Color.parseColor("#666666"));
        tv_intro.setMText("安和·健康管理服务云平台，借助互联网技术，云计算技术以及移动端检测设备，" +
                "为用户提供便捷的一站式线上服务平台。该平台利用各种健康感知设备，将采集到的健康数据实时传至移" +
                "动云计算数据中心， 在健康数据和医疗信息整合的基础上，为家庭以及个人提供移动环境下的健康医疗信" +
                "息管理、诊断和预警，实现基于移动云环境的个人健康信息管理和医疗跟踪服务。");

        // append keeps any text the layout already placed in tvVersion; for example, name 1.2.0
        // and code 15 add "1.2.0 build15" after it.
        tvVersion.append(getAppVersionName(getActivity()) + " build" + getAppVersionCode(getActivity()));


        layout_about_company.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(getActivity(), WebViewerActivity.class);
                // The page address and the header text for the web screen travel as the "URL" and
                // "title" extras.
                i.putExtra("URL", "http://www.company.example/about.html");
                i.putExtra("title", "关于安和");
                startActivity(i);
            }
        });
    }

    public static String getAppVersionName(Context context) {
        // Starting from an empty string means a failed package lookup, whose exception the catch
        // block swallows, still yields "" rather than null.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            int versionCode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    public static String getAppVersionCode(Context context) {
        String versionName = "";
        // The default of 1 is what comes back, as "1", if the package lookup throws before
        // versionCode is read.
        int versionCode = 1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            // A null or empty version name returns "" even when a real version code exists, so the
            // version line can show a name with no code after "build".
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionCode + "";
    }
}

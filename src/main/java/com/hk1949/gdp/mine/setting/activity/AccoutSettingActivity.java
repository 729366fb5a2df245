/*
 * Shows account settings. onCreate calls initView, initValue, initEvent and initRequest in that
 * order, so the views are looked up before the user's phone and name from mUserManager are written
 * into them and before any listeners attach. The same phone number fills two rows. Two other rows
 * open ModifyPasswordActivity and BindPhoneActivity through one shared Intent, whose target class
 * each click sets again before starting.
 */
package com.hk1949.gdp.mine.setting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

public class AccoutSettingActivity extends NewBaseActivity {
    private CommonTitle commonTitle;
    private RelativeLayout layoutPhone;
    private RelativeLayout layoutModifyPassword;
    private RelativeLayout layoutBindPhone;
    private TextView tvPhone;
    private TextView tvName;
    private TextView tvBindPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accout_setting);
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutPhone = (RelativeLayout) findViewById(R.id.layout_phone);
        layoutModifyPassword = (RelativeLayout) findViewById(R.id.layout_modify_password);
        layoutBindPhone = (RelativeLayout) findViewById(R.id.layout_bind_phone);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvBindPhone = (TextView) findViewById(R.id.tv_bind_phone);

    }

    @Override
    protected void initValue() {
        // Values that StringUtil.isNull flags are shown as an empty string instead of being passed
        // to setText as they are.
        tvPhone.setText(StringUtil.isNull(mUserManager.getMobilePhone()) ? "" : mUserManager.getMobilePhone());
        tvBindPhone.setText(StringUtil.isNull(mUserManager.getMobilePhone()) ? "" : mUserManager.getMobilePhone());
        tvName.setText(StringUtil.isNull(mUserManager.getPersonName()) ? "" : mUserManager.getPersonName());

    }

    @Override
    protected void initEvent() {

        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        // Both listeners share this one Intent. setClass replaces the target component on each
        // click, so each tap starts the screen for its own row no matter which row was tapped
        // before.
        final Intent intent = new Intent();
        layoutModifyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(AccoutSettingActivity.this,ModifyPasswordActivity.class);
                startActivity(intent);
            }
        });

        layoutBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(AccoutSettingActivity.this,BindPhoneActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initRequest() {

    }
}

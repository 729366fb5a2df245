/*
 * Builds a blood-pressure target settings screen with a custom top bar. The left icon goes back,
 * and the right-hand "保存" text opens BloodPressureActivity. No entered values are read or stored
 * by the code here.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;

public class BPSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_topLeft;
    private TextView iv_topRight;
    private TextView tv_title;
    private LinearLayout lay_right_text ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpsetting);
        initView();
        setListeners();
    }

    private void initView() {
        iv_topLeft = (ImageView) findViewById(R.id.iv_top_left);
        iv_topRight = (TextView) findViewById(R.id.tv_right_text);
        tv_title = (TextView) findViewById(R.id.tx_top_title);
        lay_right_text = (LinearLayout)findViewById(R.id.lay_right_text) ;
        // The right-text container is made visible so the save label set below is shown in the top
        // bar.
        lay_right_text.setVisibility(View.VISIBLE);
        tv_title.setText("血压目标设置");
        iv_topRight.setText("保存");
    }

    private void setListeners() {
        iv_topLeft.setOnClickListener(this);
        iv_topRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_left:
                onBackPressed();
                break;
            // Tapping save only navigates to BloodPressureActivity. This screen is not finished
            // first, so it stays on the back stack beneath.
            case R.id.tv_right_text:
                Intent intent = new Intent(BPSettingActivity.this, BloodPressureActivity.class);
                startActivity(intent);
                break;
        }
    }
}

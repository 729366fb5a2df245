/*
 * Shows a header with a back icon and a right-hand text action. Tapping the back icon acts like
 * the system back key, and tapping the text opens BloodPressureActivity. initView must find the
 * views before setListeners attaches this activity as their click handler.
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

public class CheckBPActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private ImageView iv_topLeft;
    private TextView iv_topRight;
    private LinearLayout lay_right_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_bp);
        initView();
        setListeners();
    }

    private void initView() {
        iv_topLeft = (ImageView) findViewById(R.id.iv_top_left);
        tvTitle = (TextView) findViewById(R.id.tx_top_title);
        iv_topRight = (TextView) findViewById(R.id.tv_right_text);
        lay_right_text = (LinearLayout) findViewById(R.id.lay_right_text);
        // The right-hand text action sits inside this container, so the container is made visible
        // here.
        lay_right_text.setVisibility(View.VISIBLE);
        tvTitle.setText("校准血压");
        iv_topRight.setText("保存");
    }

    private void setListeners() {
        iv_topLeft.setOnClickListener(this);
        iv_topRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Picks the action by view id; a click from any other view matches no case and does
        // nothing.
        switch (view.getId()) {
            case R.id.iv_top_left:
                onBackPressed();
                break;
            case R.id.tv_right_text:
                startActivity(new Intent(this, BloodPressureActivity.class));
                break;
        }
    }
}

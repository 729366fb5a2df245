package com.hk1949.gdp.mine.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.mine.helpandfeedback.ui.activity.FeedbackActivity;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.PhoneCallUtil;

/**
 * 联系客服：显示客服电话，点击"拨打客服电话"打开拨号界面。
 */
public class CustomerServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) DensityUtil.fromDpToPx(20);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        TextView tvTitle = new TextView(this);
        tvTitle.setText("联系客服");
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.BLACK);
        root.addView(tvTitle);
        TextView tvPhone = new TextView(this);
        tvPhone.setText("客服电话：" + FeedbackActivity.SERVICE_TELEPHONE);
        tvPhone.setPadding(0, padding, 0, padding);
        root.addView(tvPhone);
        TextView btnCall = new TextView(this);
        btnCall.setText("拨打客服电话");
        btnCall.setTextColor(Color.parseColor("#FF3498DB"));
        btnCall.setPadding(padding, padding / 2, padding, padding / 2);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneCallUtil.dial(CustomerServiceActivity.this, FeedbackActivity.SERVICE_TELEPHONE);
            }
        });
        root.addView(btnCall);
        setContentView(root);
    }
}

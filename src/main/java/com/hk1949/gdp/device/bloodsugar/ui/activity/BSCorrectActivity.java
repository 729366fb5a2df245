/*
 * Shows a blood sugar calibration screen whose top bar has a back image and a "保存" text. Tapping
 * back calls onBackPressed, and tapping the save text opens BSSettingActivity. initView has to run
 * before setListeners, because the listeners are attached to the views that initView looks up.
 */
package com.hk1949.gdp.device.bloodsugar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;

public class BSCorrectActivity extends BaseActivity implements
        View.OnClickListener
{

    private TextView tv_right, tv_title;
    private ImageView tv_left;
    private LinearLayout lay_right_text;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bscorrect);
        initView();
        setListeners();
    }

    private void initView()
    {
        tv_left = (ImageView) findViewById(R.id.iv_top_left);
        tv_right = (TextView) findViewById(R.id.tv_right_text);
        tv_title = (TextView) findViewById(R.id.tx_top_title);
        lay_right_text = (LinearLayout) findViewById(R.id.lay_right_text);
        // The right-hand text container is hidden unless it is shown here, so the save text would
        // not appear without this line.
        lay_right_text.setVisibility(View.VISIBLE);
        tv_right.setText("保存");
        tv_title.setText("校准血糖");
    }

    private void setListeners()
    {
        tv_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iv_top_left:
            onBackPressed();
            break;
        // Save only starts BSSettingActivity. Nothing from this screen is read or written, and
        // this activity stays on the back stack under the new one.
        case R.id.tv_right_text:
            intent = new Intent(this, BSSettingActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }

    }

}

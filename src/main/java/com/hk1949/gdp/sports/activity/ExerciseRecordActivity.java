/*
 * Shows the exercise-record screen with the title "运动记录" and a top-left back button.
 */
package com.hk1949.gdp.sports.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;

/**
 * 运动记录
 */
public class ExerciseRecordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_left;
    private TextView tx_top_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_record);
        // The layout is set first so that findViewById can find the views. initView runs before
        // setListeners because the listener is attached to iv_top_left, which is still null before
        // initView.
        initView();
        setListeners();
    }

    private void initView(){
        iv_top_left= (ImageView) findViewById(R.id.iv_top_left);
        tx_top_title = (TextView) findViewById(R.id.tx_top_title);
        tx_top_title.setText("运动记录");
    }

    private void setListeners(){
        iv_top_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled, and any other view id falls through the switch and does
        // nothing.
        switch (v.getId()) {
            case R.id.iv_top_left:
                onBackPressed();
                break;
        }
    }

}

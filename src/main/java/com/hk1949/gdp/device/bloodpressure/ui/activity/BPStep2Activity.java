/*
 * Shows the two measurement instruction pages. It runs as mode 1 first, then relaunches itself as
 * mode 2, which leads on to BPStep3Activity. The mode comes from the "mode" extra and defaults to
 * 1, so a launch without it, like BPStep1Activity's, shows activity_bpstep2. Back presses and
 * BPDisconnectEvent posts on EventBus both go through onBackPressed, which opens
 * BloodPressureActivity and closes this screen.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bloodpressure.event.BPDisconnectEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BPStep2Activity extends BaseActivity implements View.OnClickListener {

    private TextView tv_nextBtn;
    int mode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so disconnect events are
        // received for the whole life of the screen.
        EventBus.getDefault().register(this);
        mode = getIntent().getIntExtra("mode", 1);
        if (mode == 1) {
            setContentView(R.layout.activity_bpstep2);
        } else {
            setContentView(R.layout.activity_bpstep22);
        }
        initView();
        setListeners();
        setVoiceController();
    }

    private void initView() {
        tv_nextBtn = (TextView) findViewById(R.id.tv_nextBtn);
        setTitle("血压测量");
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void setListeners() {
        tv_nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_left:
                onBackPressed();
                break;
            case R.id.tv_nextBtn:
                Intent intent = new Intent();
                // In mode 1 a new instance of this same activity opens in mode 2 and receives
                // whatever "BTInfo" extra this one got. That extra is absent when launched from
                // BPStep1Activity. Mode 2 moves on to BPStep3Activity, and in both cases the
                // current screen finishes.
                if (mode == 1) {
                    intent.setClass(getActivity(), BPStep2Activity.class);
                    intent.putExtra("mode",2);
                    intent.putExtra("BTInfo", (Parcelable) getIntent().getParcelableExtra("BTInfo"));
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), BPStep3Activity.class);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    private void setVoiceController() {

    }

    /**
     * 跳转到血压的首页
     */
    public void startBPMainScreen() {
        startActivity(startIntent(BloodPressureActivity.class));
        finish();
    }

    /**
     * 血压计断开连接时返回血压首页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBPDisconnect(BPDisconnectEvent event) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        startBPMainScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}

/*
 * Shows the outcome of a card bind from two extras: a boolean success flag and a detail text.
 * Success shows a fixed image and fixed messages; failure shows the fail image and the detail
 * passed in. The back action in the title bar and the confirm button both go to MyWalletActivity
 * and finish this screen.
 */
package com.hk1949.gdp.recharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.mine.wallet.activity.MyWalletActivity;
import com.hk1949.gdp.widget.CommonTitle;

public class RechargeResultActivity extends NewBaseActivity {

    public static final String KEY_BIND_RESULT="key_bind_result";
    public static final String KEY_RESULT_DETAIL="key_result_detail";

    private CommonTitle ctTitle;
    private LinearLayout llResult;
    private TextView btnSure;
    private ImageView ivResult;
    private TextView tvResult;
    private TextView tvResultDetail;

    private boolean bindSuccess;
    private String bindResultDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_result);
        // The return value is ignored; the method always returns true and never stops creation.
        getAndVerifyLaunchParams();
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent=getIntent();
        // A launch without this extra defaults to false, so it shows the failure screen.
        bindSuccess=intent.getBooleanExtra(KEY_BIND_RESULT,false);
        bindResultDetail=intent.getStringExtra(KEY_RESULT_DETAIL);
        return true;
    }

    @Override
    protected void initView() {
        ctTitle = findViewById(R.id.ct_title);
        llResult = findViewById(R.id.ll_result);
        btnSure = findViewById(R.id.btn_sure);
        ivResult = findViewById(R.id.iv_result);
        tvResult = findViewById(R.id.tv_result);
        tvResultDetail = findViewById(R.id.tv_result_detail);
    }

    @Override
    protected void initValue() {
        if(bindSuccess){
            showSuccess();
        }else {
            showFail();
        }
    }

    private void showSuccess(){
        ivResult.setImageResource(R.drawable.pic_card_recharge_success);
        tvResult.setText("恭喜！充值成功");
        tvResultDetail.setText("您可以去我的彩云页面查看彩云余额！");
    }

    private void showFail(){
        ivResult.setImageResource(R.drawable.pic_card_recharge_fail);
        tvResult.setText("抱歉！充值失败");
        // TextView shows a null detail as empty text.
        tvResultDetail.setText(bindResultDetail);
    }

    @Override
    protected void initEvent() {
        // Replaces the default title listener, so back leads to the wallet rather than to the card
        // info screen. The right title action does nothing.
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                startMyWalletActivity();
            }

            @Override
            public void onRightClick() {

            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMyWalletActivity();
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    private void startMyWalletActivity(){
        Intent intent=new Intent(this, MyWalletActivity.class);
        // If MyWalletActivity is already in the task, CLEAR_TOP finishes the activities above it,
        // including the input and info screens. finish() then also removes this one. Without an
        // existing wallet instance, a new one is simply started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}

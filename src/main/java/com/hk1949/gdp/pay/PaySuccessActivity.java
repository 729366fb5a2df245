/*
 * Hosts PaySuccessFragment as the payment result screen and reads a type code from the intent to
 * decide where to go when the user leaves. Both the title-bar back button and system back route
 * through startExamDetailActivity: type 2 opens the physical exam detail, type 4 opens the wallet,
 * and any other type only closes.
 */
package com.hk1949.gdp.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hk1949.gdp.base.BaseFragmentActivity;
import com.hk1949.gdp.mine.wallet.activity.MyWalletActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;

/**
 * 支付结果
 */
public class PaySuccessActivity extends BaseFragmentActivity {
    PaySuccessFragment mPaySuccessFragment;
    int type;

    @Override
    public Fragment getBindFragment() {
        mPaySuccessFragment = new PaySuccessFragment();
        return mPaySuccessFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults to -1, which matches neither branch of startExamDetailActivity, so leaving
        // simply closes the screen.
        type = getIntent().getIntExtra("type", -1);//1、健康产品，2、体检，3、签约
        super.onCreate(savedInstanceState);
        setTitle("支付结果");
        setLeftImageButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startExamDetailActivity();
                finish();
            }
        });
    }

    private void startExamDetailActivity() {
        if (type == 2) {
            Intent intent = new Intent(getActivity(), PhysicalExamDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        if (type == 4) {//跳转到账户余额界面
            Intent intent = new Intent(getActivity(), MyWalletActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super closes this activity first, and the matching target screen is started afterwards.
        super.onBackPressed();
        startExamDetailActivity();
    }
}

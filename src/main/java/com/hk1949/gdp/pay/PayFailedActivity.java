/*
 * Hosts a PayFailedFragment as its single content fragment. The screen is titled "支付结果", and the
 * left header button is wired to the base class's finishActivity listener.
 */
package com.hk1949.gdp.pay;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

/**
 * 支付失败
 */
public class PayFailedActivity extends BaseFragmentActivity {
    PayFailedFragment mPayFailedFragment;
    @Override
    public android.support.v4.app.Fragment getBindFragment() {
        // Builds a new fragment on each call and keeps it in the field.
        mPayFailedFragment = new PayFailedFragment();
        return mPayFailedFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("支付结果");
        setLeftImageButtonListener(finishActivity);
    }
}

/*
 * Hosts a new ProductOrderInfoFragment under the title 订单详情 (order details); the left button
 * finishes the activity.
 */
package com.hk1949.gdp.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class ProductOrderInfoActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("订单详情");
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        return new ProductOrderInfoFragment();
    }
}

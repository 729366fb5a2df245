/*
 * Hosts a ProductOrderDetailFragment, kept in a field, under the title 填写订单 (fill in order); the
 * left button finishes the activity.
 */
package com.hk1949.gdp.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class ProductOrderDetailActivity extends BaseFragmentActivity {
    ProductOrderDetailFragment mProductOrderDetailFragment;

    @Override
    public Fragment getBindFragment() {
        mProductOrderDetailFragment = new ProductOrderDetailFragment();
        return mProductOrderDetailFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set when the base onCreate runs.
        setTranslucent = false;
        super.onCreate(savedInstanceState);

        setTitle("填写订单");
        setLeftImageButtonListener(finishActivity);
    }
}

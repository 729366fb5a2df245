/*
 * Shows the order evaluation layout and nothing more; the four init hooks required by
 * NewBaseActivity are empty, and onCreate calls none of them.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.os.Bundle;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;

/**
 * <p>功能描述：体检订单评价界面</p>
 */
public class OrderEvaluateActivity extends NewBaseActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_evaluate);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {

    }
}

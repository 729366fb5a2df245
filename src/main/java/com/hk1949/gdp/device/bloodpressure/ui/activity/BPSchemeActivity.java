/*
 * Displays the static blood-pressure scheme layout and has no behaviour beyond what BaseActivity
 * provides.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.os.Bundle;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;

public class BPSchemeActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpscheme);

    }
}

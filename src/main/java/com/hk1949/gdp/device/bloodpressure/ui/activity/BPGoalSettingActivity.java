/*
 * Single-fragment screen for picking one goal value. The title and the picker's label, max, min
 * and default value come from intent extras and are passed to ScalePickerFragment.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;
import com.hk1949.gdp.device.fragment.ScalePickerFragment;

public class BPGoalSettingActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        // A missing max or min falls back to 100, and a missing defValue falls back to 0.
        return ScalePickerFragment.getInstance(
                getIntent().getStringExtra("label"),
                getIntent().getIntExtra("max", 100),
                getIntent().getIntExtra("min", 100),
                -1,
                0,
                getIntent().getIntExtra("defValue", 0));
    }
}

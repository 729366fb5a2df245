/*
 * Track screen that only inflates its layout and sets no views, listeners or data of its own.
 */
package com.hk1949.gdp.sports.activity;

import android.os.Bundle;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;

/**
 * 轨迹
 *
 */
public class TrackInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_info);
    }


}

/*
 * Screen titled "症状列表" showing a SymptomListFragment. Each call to getBindFragment creates a new
 * fragment and stores it in mSymptomListFragment before returning it.
 */
package com.hk1949.gdp.id.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class SymptomListActivity extends BaseFragmentActivity {

    SymptomListFragment mSymptomListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImageButtonListener(finishActivity);
        setTitle("症状列表");
    }

    @Override
    public Fragment getBindFragment() {
        mSymptomListFragment = new SymptomListFragment();
        return mSymptomListFragment;
    }

}

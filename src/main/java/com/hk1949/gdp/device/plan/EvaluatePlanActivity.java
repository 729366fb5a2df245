/*
 * Hosts the fragment that lists and posts comments for a plan, keeping a reference to the fragment
 * it creates, wiring the left image button to finish the activity, and setting the title.
 */
package com.hk1949.gdp.device.plan;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class EvaluatePlanActivity extends BaseFragmentActivity {
    EvaluatePlanFragment mEvaluatePlanFragment;

    @Override
    public Fragment getBindFragment() {
        mEvaluatePlanFragment = new EvaluatePlanFragment();
        return mEvaluatePlanFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImageButtonListener(finishActivity);
        setTitle("评论");
    }
}

/*
 * Hosts the nutrition meal-planning page. getBindFragment supplies a new FirstPageFragment, kept
 * in mFirstFragment, and onCreate sets the title and makes the left header button finish the
 * activity.
 */
package com.hk1949.gdp.yingyangpeican;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class NutritionDietActivity extends BaseFragmentActivity {


    FirstPageFragment mFirstFragment;

    @Override
    protected void onCreate(Bundle arg0) {

        super.onCreate(arg0);
        setTitle("营养配餐");
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        mFirstFragment = new FirstPageFragment();
        return mFirstFragment;
    }


}

/*
 * Hosts the recipe search. getBindFragment returns a new SearchFoodFragment, and onCreate titles
 * the screen "添加菜谱" and makes the left header button close it.
 */
package com.hk1949.gdp.yingyangpeican;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class SearchFoodActivity extends BaseFragmentActivity {

    SearchFoodFragment fragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setTitle("添加菜谱");
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        fragment = new SearchFoodFragment();
        return fragment;
    }


}

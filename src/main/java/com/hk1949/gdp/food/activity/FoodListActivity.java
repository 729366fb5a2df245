/*
 * Hosts one FoodListFragment for the ColumnItem received as "item", titles the screen with its
 * className, and hands its class code to the fragment as "foodClass".
 */
package com.hk1949.gdp.food.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class FoodListActivity extends BaseFragmentActivity {

    FoodCureActivity.ColumnItem item;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so item is already set if the base class calls
        // getBindFragment there. The launching Intent must carry "item".
        item = (FoodCureActivity.ColumnItem) getIntent().getSerializableExtra("item");
        super.onCreate(savedInstanceState);
        setTitle(item.getClassName());
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        FoodListFragment foodListFragment = new FoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("foodClass", item.getClassCode());
        foodListFragment.setArguments(bundle);
        return foodListFragment;
    }
}

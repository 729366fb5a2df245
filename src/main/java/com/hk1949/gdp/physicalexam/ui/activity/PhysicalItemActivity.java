/*
 * Hosts PhysicalItemFragment under the title "体检项目解读" with a back button that closes the screen.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;
import com.hk1949.gdp.physicalexam.ui.fragment.PhysicalItemFragment;

/**
 * 体检项目解读界面
 */
public class PhysicalItemActivity extends BaseFragmentActivity {

    private Fragment physicalItemFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("体检项目解读");
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        // A new fragment is built and stored on each call.
        physicalItemFragment = new PhysicalItemFragment();
        return physicalItemFragment;
    }

}

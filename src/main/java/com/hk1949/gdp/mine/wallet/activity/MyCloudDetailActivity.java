/*
 * Hosts MyCloudDetailFragment as its bound fragment under the title 明细, with the left image button
 * wired to finishActivity.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class MyCloudDetailActivity extends BaseFragmentActivity {

    MyCloudDetailFragment mMyCloudDetailFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("明细");
        setLeftImageButtonListener(finishActivity);

    }

    @Override
    public Fragment getBindFragment() {
        mMyCloudDetailFragment = new MyCloudDetailFragment();
        return mMyCloudDetailFragment;
    }

}

/*
 * Hosts the red-packet screen: sets the back button and title, and gives the base activity a new
 * MyPacketFragment as the fragment to bind.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class MyPacketActivity extends BaseFragmentActivity{

	MyPacketFragment mMyPacketFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLeftImageButtonListener(finishActivity);
		setTitle("红包");
	}	
	
	@Override
	public Fragment getBindFragment() {
		mMyPacketFragment = new MyPacketFragment();
		return mMyPacketFragment;
	}
	
}

/*
 * Hosts PrivateDoctorOrderDetailFragment in BaseFragmentActivity, with the same order-form title
 * as the newer screen and a left title button that finishes the activity.
 */
package com.hk1949.gdp.doctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class PrivateDoctorOrderDetailActivity extends BaseFragmentActivity {

	PrivateDoctorOrderDetailFragment mPrivateDoctorOrderDetailFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftImageButtonListener(finishActivity);
		setTitle("填写订单");
	}

	@Override
	public Fragment getBindFragment() {
		// The created fragment is kept in a field as well as returned to the base class.
		mPrivateDoctorOrderDetailFragment = new PrivateDoctorOrderDetailFragment();
		return mPrivateDoctorOrderDetailFragment;
	}

}

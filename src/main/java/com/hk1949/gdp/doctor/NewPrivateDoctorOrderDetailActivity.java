/*
 * Hosts NewPrivateDoctorOrderDetailFragment in BaseFragmentActivity with an order-form title and a
 * left button that finishes the screen; readServiceInfo starts it with "bean" and "service"
 * extras.
 */
package com.hk1949.gdp.doctor;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class NewPrivateDoctorOrderDetailActivity extends
		BaseFragmentActivity {

	NewPrivateDoctorOrderDetailFragment mPrivateDoctorOrderDetailFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftImageButtonListener(finishActivity);
		setTitle("填写订单");
	}

	@Override
	public Fragment getBindFragment() {
		// The created fragment is kept in a field as well as returned to the base class.
		mPrivateDoctorOrderDetailFragment = new NewPrivateDoctorOrderDetailFragment();
		return mPrivateDoctorOrderDetailFragment;
	}

}

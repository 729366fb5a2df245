/*
 * Screen for setting a target weight, shown through a scale picker fragment that the base activity
 * hosts.
 */
package com.hk1949.gdp.device.bmi.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.hk1949.gdp.base.BaseFragmentActivity;
import com.hk1949.gdp.device.bmi.business.process.WeightGoal;
import com.hk1949.gdp.device.fragment.ScalePickerFragment;

public class SettingGoalActivity extends BaseFragmentActivity {

	private TextView tvWeightValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftImageButtonListener(finishActivity);
		setTitle("体重目标设置");
	}

	@Override
	public Fragment getBindFragment() {
		// The picker starts from the value WeightGoal.getGoal returns; the other numeric arguments
		// are fixed literals.
		return ScalePickerFragment.getInstance("目标体重(kg)", 100.0f, 0.0f, -1,
				0, WeightGoal.getGoal());
	}
}

/*
 * Hosts SymptomResultFragment under the diagnosis-result title, with the left button finishing the
 * activity.
 */
package com.hk1949.gdp.id.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class SymptomResultActivity extends BaseFragmentActivity {

	SymptomResultFragment mSymptomResultFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLeftImageButtonListener(finishActivity);
		setTitle("诊断结果");
		
	}

	@Override
	public Fragment getBindFragment() {
		mSymptomResultFragment = new SymptomResultFragment();
		return mSymptomResultFragment;
	}
}

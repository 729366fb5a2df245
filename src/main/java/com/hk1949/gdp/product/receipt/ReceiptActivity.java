/*
 * Hosts a ReceiptFragment under the invoice-information title, with the left header button closing
 * the screen.
 */
package com.hk1949.gdp.product.receipt;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.gdp.base.BaseFragmentActivity;

public class ReceiptActivity extends BaseFragmentActivity {
	
	ReceiptFragment mReceiptFragment;
	
	@Override
	public Fragment getBindFragment() {
		// Keeps a reference to the fragment it hands to the base class.
		mReceiptFragment = new ReceiptFragment();
		return mReceiptFragment;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("发票信息");
		setLeftImageButtonListener(finishActivity);
	}
}

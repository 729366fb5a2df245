/*
 * Hosts the product type chooser fragment in an overlay screen. onCreate sets the layout and makes
 * taps on the fragment container and on viewShow close the screen. It then places a new chooser
 * fragment into the container.
 */
package com.hk1949.gdp.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;

public class ProductTypeChooserActivity extends BaseActivity {

	ProductTypeChooserFragment mProductTypeChooserFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_type_chooser);
		findViewById(R.id.lay_fragment).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}});
		findViewById(R.id.viewShow).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}});
		mProductTypeChooserFragment = new ProductTypeChooserFragment();
		setFragment(mProductTypeChooserFragment);
	}

	/**
	 * replace swaps out whatever fragment the container currently holds.
	 */
	public void setFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.lay_fragment, fragment).commit();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

}

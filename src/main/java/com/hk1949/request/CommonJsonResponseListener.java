/*
 * Base listener for requests started from a BaseActivity: an error or a final result hides the
 * activity's progress dialog, and an error also shows a toast built from the error text.
 */
package com.hk1949.request;

import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;

public abstract class CommonJsonResponseListener implements JsonRequestProxy.JsonResponseListener {


	private BaseActivity mActivity;

	public CommonJsonResponseListener(BaseActivity activity) {
		this.mActivity = activity;
	}


	@Override
	public void onResponseError(String error) {
		mActivity.hideProgressDialog();
		ToastFactory.showToast(mActivity, error, "网络异常");
	}


	@Override
	public void onResult(String jsonStr) {
		mActivity.hideProgressDialog();
	}
	
	
	
}

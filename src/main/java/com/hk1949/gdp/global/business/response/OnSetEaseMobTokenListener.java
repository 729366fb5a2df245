/*
 * Callback pair for setting a token: no payload on success, else the failure cause.
 */
package com.hk1949.gdp.global.business.response;

public interface OnSetEaseMobTokenListener {
	
	public void onSetEaseMobTokenSuccess();
	
	public void onSetEaseMobTokenFail(Exception cause);

}

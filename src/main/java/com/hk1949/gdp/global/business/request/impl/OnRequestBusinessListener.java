/*
 * Receives a request's raw string result or its failure cause.
 */
package com.hk1949.gdp.global.business.request.impl;

public interface OnRequestBusinessListener {
	
	public void onBusinessSuccess(String data);
	
	public void onBusinessFail(Exception cause);

}

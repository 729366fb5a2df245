/*
 * Receives the result from UpdateIconRequester: a success signal, or a failure with its exception.
 */
package com.hk1949.gdp.mine.business.response;

public interface OnUpdatePersonIconListener {
	public void onUpdatePersonIconSuccess();
	public void onUpdatePersonIconFail(Exception e);
}

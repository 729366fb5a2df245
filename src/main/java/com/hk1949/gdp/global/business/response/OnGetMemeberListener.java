/*
 * Callback pair for a member lookup: the Person list on success, else the failure cause.
 */
package com.hk1949.gdp.global.business.response;

import com.hk1949.gdp.bean.Person;

import java.util.List;

public interface OnGetMemeberListener {

	public void onGetMemeberSuccess(List<Person> data);
	
	public void onGetMemeberFail(Exception cause);

}

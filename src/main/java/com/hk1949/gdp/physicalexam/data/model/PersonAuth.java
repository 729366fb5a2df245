/*
 * Holds just a mobile phone number for person authentication, exposed both as a public field and
 * through its accessors.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class PersonAuth extends DataModel {
	private static final long serialVersionUID = 1L;

	public String mobilephone;

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

}

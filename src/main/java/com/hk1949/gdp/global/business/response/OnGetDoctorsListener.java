/*
 * Callback pair for a doctor list request: the DoctorBean list on success, else the failure cause.
 */
package com.hk1949.gdp.global.business.response;

import com.hk1949.gdp.bean.DoctorBean;

import java.util.List;

public interface OnGetDoctorsListener {
	
	public void onGetDoctorsSuccess(List<DoctorBean> doctors);
	
	public void onGetDoctorsFail(Exception cause);

}

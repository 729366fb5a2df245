/*
 * Callback pair that receives either the fetched doctor or the failure.
 */
package com.hk1949.gdp.doctor.business.response;

import com.hk1949.gdp.bean.DoctorBean;

public interface OnGetDoctorListener {
    void onGetDoctorSuccess(DoctorBean doctor);
    void onGetDoctorFail(Exception e);
}

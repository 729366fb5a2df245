/*
 * Callbacks for fetching hospitals: a List of Hospital on success, an Exception on failure.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.global.data.model.Hospital;

import java.util.List;

public interface OnGetHospitalListener {
    void onGetHospitalSuccess(List<Hospital> hospitals);

    void onGetHospitalFail(Exception e);
}

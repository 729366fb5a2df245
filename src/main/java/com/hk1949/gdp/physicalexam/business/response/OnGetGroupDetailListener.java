/*
 * Callbacks for group details; success passes a List of Hospital, failure the Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.global.data.model.Hospital;

import java.util.List;

public interface OnGetGroupDetailListener {
    void onGetGroupDetailSuccess(List<Hospital> hospitals);

    void onGetGroupDetailFail(Exception e);
}

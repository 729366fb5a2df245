/*
 * Callbacks for schools: a List of School on success, an Exception on failure.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.School;

import java.util.List;

public interface OnGetSchoolListener {
    void onGetSchoolSuccess(List<School> schools);

    void onGetSchoolFail(Exception e);
}

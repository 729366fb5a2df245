/*
 * Receives a list of AssessType entries on success, or the Exception when the lookup fails.
 */
package com.hk1949.gdp.assessment.business.response;

import com.hk1949.gdp.assessment.data.model.AssessType;

import java.util.List;

public interface OnGetAssessTypeListener {
	void onGetByFilterTypeSuccess(List<AssessType> assessTypes);
	void onGetByFilterTypeFail(Exception e);
}

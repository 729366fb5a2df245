/*
 * Receives the fetched list of AssessFactor entries on success, or the Exception when the fetch
 * fails.
 */
package com.hk1949.gdp.assessment.business.response;

import com.hk1949.gdp.assessment.data.model.AssessFactor;

import java.util.List;

public interface OnGetAssessFactorListener {
	void onGetAssessFactorSuccess(List<AssessFactor> assessFactors);
	void onGetAssessFactorFail(Exception e);
}

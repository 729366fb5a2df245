/*
 * Receives one AssessType's details on success, or the Exception when fetching them fails.
 */
package com.hk1949.gdp.assessment.business.response;

import com.hk1949.gdp.assessment.data.model.AssessType;

public interface OnGetAssessDetailListener {
	void onGetAssessDetailSuccess(AssessType assessType);
	void onGetAssessDetailFail(Exception e);
}

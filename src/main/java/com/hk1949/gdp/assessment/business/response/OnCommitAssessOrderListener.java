/*
 * Receives the outcome of committing an assessment order: the AssessResult on success, or the
 * failure's Exception.
 */
package com.hk1949.gdp.assessment.business.response;

import com.hk1949.gdp.assessment.data.model.AssessResult;

public interface OnCommitAssessOrderListener {
	void onCommitAssessOrderSuccess(AssessResult assessResult);
	void onCommitAssessOrderFail(Exception e);
}

/*
 * Callback pair for a step save: the decoded record, or the failure cause.
 */
package com.hk1949.gdp.home.exercise.business.response;

import com.hk1949.gdp.home.exercise.data.model.StepNum;

public interface OnGetStepNumListener {

    void onGetStepNumSuccess(StepNum stepNum);

    void onGetStepNumFail(Exception e);
}

/*
 * Callbacks for submitting an exam evaluation: bare success, or failure with an Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

/**
 * 体检评价
 */
public interface OnExamEvaluateListener {
    void onExamEvaluateSuccess();

    void onExamEvaluateFail(Exception e);
}

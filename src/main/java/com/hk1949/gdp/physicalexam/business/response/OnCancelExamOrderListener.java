/*
 * Callbacks for cancelling an exam order: a no-argument success, or failure with its Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

public interface OnCancelExamOrderListener {
    void onCancelExamOrderSuccess();

    void onCancelExamOrderFail(Exception e);
}

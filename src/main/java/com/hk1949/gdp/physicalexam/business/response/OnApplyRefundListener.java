/*
 * Callbacks for a refund application's outcome: success with no data, or failure with an
 * Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

public interface OnApplyRefundListener {
    void onApplyRefundSuccess();

    void onApplyRefundFail(Exception e);
}

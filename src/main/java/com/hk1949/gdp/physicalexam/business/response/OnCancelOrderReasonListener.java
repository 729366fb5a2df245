/*
 * Callbacks for fetching order cancellation reasons; success hands over a List of
 * OrderCancelReason, failure the Exception that stopped it.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.OrderCancelReason;

import java.util.List;

public interface OnCancelOrderReasonListener {
    void onCancelOrderReasonSuccess(List<OrderCancelReason> infoList);

    void onCancelOrderReasonFail(Exception e);
}

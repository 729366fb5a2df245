/*
 * Callback pair for a card query: success carries the parsed card, and failure carries the cause.
 */
package com.hk1949.gdp.recharge.business.response;

import com.hk1949.gdp.recharge.data.model.RechargeCard;

public interface OnQueryRechargeCardListener {
    void onQuerySuccess(RechargeCard card);
    void onQueryFail(Exception e);
}

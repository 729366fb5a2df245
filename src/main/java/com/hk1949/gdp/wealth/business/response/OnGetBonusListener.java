/*
 * Receives either a parsed bonus list or the failure's exception.
 */
package com.hk1949.gdp.wealth.business.response;

import com.hk1949.gdp.wealth.data.model.Bonus;

import java.util.List;

public interface OnGetBonusListener {
    void onGetBonusSuccess(List<Bonus> bonusList);
    void onGetBonusFail(Exception e);
}

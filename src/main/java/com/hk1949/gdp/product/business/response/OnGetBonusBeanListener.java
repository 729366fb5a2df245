/*
 * Callback that delivers a list of BounsShopBean entries on success, or an error on failure.
 */
package com.hk1949.gdp.product.business.response;

import com.hk1949.gdp.product.data.mode.BounsShopBean;

import java.util.List;

public interface OnGetBonusBeanListener {
    void onGetBonusSuccess(List<BounsShopBean> list);

    void onGetBonusFail(Exception error);
}

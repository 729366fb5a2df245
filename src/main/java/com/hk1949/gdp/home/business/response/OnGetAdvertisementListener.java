/*
 * Callback for advertisement queries; AdvertisementRequester always passes a non-null list on
 * success, or an exception on failure.
 */
package com.hk1949.gdp.home.business.response;

import com.hk1949.gdp.bean.AdvertisementBean;

import java.util.List;

public interface OnGetAdvertisementListener {
    void onGetAdvertisementSuccess(List<AdvertisementBean> advertisementBeanList);

    void onGetAdvertisementFail(Exception exception);
}

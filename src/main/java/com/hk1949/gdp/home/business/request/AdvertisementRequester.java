/*
 * Fetches the advertisements for one placement from the server and hands the caller either a list
 * or an exception. Both public queries delegate to queryAdvertisement and differ only in the
 * placement code they send (1 or 3). That method serialises the filter map with the inherited
 * dataParser and posts it through asyncBusinessRequester. The reply is then routed to the caller's
 * listener: a list on a "success" result, an exception built from the server message otherwise,
 * and the transport exception on network failure.
 */
package com.hk1949.gdp.home.business.request;

import com.hk1949.gdp.bean.AdvertisementBean;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.home.business.response.OnGetAdvertisementListener;
import com.hk1949.gdp.url.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告请求者
 */
public class AdvertisementRequester extends BusinessRequester {
    public String queryHomeAdvertisement(final OnGetAdvertisementListener onGetAdvertisementListener) {
        return queryAdvertisement(1, onGetAdvertisementListener);
    }

    public String queryPreSelectAdvertisement(final OnGetAdvertisementListener onGetAdvertisementListener) {
        return queryAdvertisement(3, onGetAdvertisementListener);
    }

    /**
     * Besides the placement, every query also sends the fixed filters currentStatus 1 and adApp 3.
     * The returned string is whatever postViaHttpPermanent returns for this call.
     */
    private String queryAdvertisement(int adLocation, final OnGetAdvertisementListener onGetAdvertisementListener) {
        Map<String, Object> para = new HashMap<>();
        para.put("adLocation", adLocation);//投放位置
        para.put("currentStatus", 1);
        para.put("adApp", 3);
        String data = dataParser.toDataStr(para);
        return asyncBusinessRequester.postViaHttpPermanent(URL.queryAdvertisement(), data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String data) {

                String result = dataParser.getValue(data, "result", String.class);
                if ("success".equals(result)) {
                    List<AdvertisementBean> advertisementBeanList = dataParser.parseList(dataParser.getValue(data, "data", String.class), AdvertisementBean.class);
                    // A missing or unparseable "data" field becomes an empty list, so a successful
                    // reply never hands the listener null.
                    if (advertisementBeanList == null) {
                        advertisementBeanList = new ArrayList<>();
                    }
                    onGetAdvertisementListener.onGetAdvertisementSuccess(advertisementBeanList);
                } else {
                    // Any result other than "success" is reported as a failure, using the reply's
                    // "message" text wrapped by getErrorException.
                    onGetAdvertisementListener.onGetAdvertisementFail(getErrorException(dataParser.getValue(data, "message", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception exception) {
                onGetAdvertisementListener.onGetAdvertisementFail(exception);
            }
        });
    }
}

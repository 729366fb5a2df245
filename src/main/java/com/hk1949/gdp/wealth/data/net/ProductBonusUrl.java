/*
 * Builds request URLs for the bonus endpoints by joining the host address from ServiceHost, a
 * fixed API path and the caller's token as a query parameter; queryBonus goes through the
 * productBonus base path, while queryShopBonus uses a separate bonus path.
 */
package com.hk1949.gdp.wealth.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

/**
 * 红包网络地址
 * 
 */
public class ProductBonusUrl {

    /**
     * api名称
     */
    private static final String API_NAME = "productBonus";

    /**
     * api基本地址
     * 
     * @return
     */
    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME
                + "/";
    }

    public static String queryBonus(String token) {
        return getApiBaseUrl() + "queryList?token=" + token;
    }
    
    /**
     * 可使用该优惠券的商品列表
     * @param token
     * @return
     */
    public static String queryShopBonus(String token){
    	// Does not go through getApiBaseUrl, so changes to API_NAME do not affect this URL.
    	return ServiceHost.getApiHostAddress()
				+ "/HealthManagerAPI/bonus/listProducts?token=" + token;
    }
}

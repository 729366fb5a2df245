/*
 * Builds the order-evaluation save URL from the service host, the HealthManagerAPI prefix and the
 * orderappraise segment, with the token appended as a query parameter.
 */
package com.hk1949.gdp.product.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class OrderappraiseUrl {
    private static final String API_NAME = "orderappraise";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 对订单的评价
     *
     * @param token
     */
    public static String save(String token) {
        return getApiBaseUrl() + "save?token=" + token;
    }


}

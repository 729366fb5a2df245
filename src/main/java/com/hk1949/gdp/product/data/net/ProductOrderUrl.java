/*
 * Builds product-order URLs for a refund request and for confirming receipt; each puts the order
 * id in the path and the token in the query.
 */
package com.hk1949.gdp.product.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class ProductOrderUrl {
    private static final String API_NAME = "productOrder";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 退货申请返回接口
     *
     * @param orderId
     * @param token
     */
    public static String refundProductOrder(String orderId, String token) {
        // Example: orderId "12" and token "t" give the base plus "refund/12?token=t"; both values
        // are inserted as given, with no encoding.
        return getApiBaseUrl() + "refund/" + orderId + "?token=" + token;

    }

    /**
     * 确认商品收货
     *
     * @param orderId
     * @param token
     */
    public static String ConfirmProduct(String orderId, String token) {
        return getApiBaseUrl() + "received/" + orderId + "?token=" + token;

    }

}

/*
 * Builds URLs under the v2/physicalOrder path for listing schools, saving, cancelling, refunding,
 * reading an order's bonus use, fetching one order and listing orders. Every method appends the
 * token as the query string, and order ids, where taken, become path segments. The host is read
 * from ServiceHost on each call, not cached.
 */
package com.hk1949.gdp.physicalexam.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class PhysicalExamUrl {
    private final static String API_NAME = "v2/physicalOrder";

    private static String getApiBaseUrl(){
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/v2/physicalOrder/";
    }

    public static String getSchools(String token){
        return getApiBaseUrl() + "getSchools?token=" + token;
    }

    public static String commitOrder(String token){
        return getApiBaseUrl() + "save?token=" + token;
    }

    /**
     * This overload leaves the id segment empty ("orderCancel/?token="). The two-argument version
     * below puts the id there instead.
     */
    public static String cancelOrder(String token){
        return getApiBaseUrl() + "orderCancel/?token=" + token;
    }

    /**
     * Takes orderId before token, which is the reverse of the two lookups below.
     */
    public static String cancelOrder(String orderId,String token){
        return getApiBaseUrl() + "orderCancel/" + orderId + "?token=" + token;
    }

    public static String applyRefund(String token){
        return getApiBaseUrl() + "orderRefund?token=" + token;
    }

    /**
     * Takes token before orderId, so swapping the arguments places the token in the path.
     */
    public static String getBonusOfOrder(String token, String orderId){
        return getApiBaseUrl() + "getBonusUsedOfOrder/" + orderId + "?token=" + token;
    }

    public static String getOrderById(String token, String orderId){
        return getApiBaseUrl() + "getById/" + orderId + "?token=" + token;
    }

    public static String queryOrderList(String token){
        return getApiBaseUrl() + "query?token=" + token;
    }
}

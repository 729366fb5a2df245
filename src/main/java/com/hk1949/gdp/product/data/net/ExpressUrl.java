/*
 * Builds the shipment-tracking query URL from the service host, the HealthManagerAPI prefix, the
 * kuaidi100 segment, and the type and postid parameters.
 */
package com.hk1949.gdp.product.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class ExpressUrl {
    private static final String API_NAME = "kuaidi100";
    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String queryOrderTransport(String type, String postId) {
        return getApiBaseUrl() + "query?type="+type+"&postid="+postId;
    }

}

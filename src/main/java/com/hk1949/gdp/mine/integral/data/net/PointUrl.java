/*
 * Builds both points endpoints from the API host plus /HealthManagerAPI/points. The record query
 * adds /record before the token parameter, giving base + "/record?token=abc".
 */
package com.hk1949.gdp.mine.integral.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class PointUrl {

    private static final String API_NAME = "points";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME;
    }

    public static String queryPointRecord(String token) {
        return getApiBaseUrl() + "/record" + "?token=" + token;
    }

    public static String queryPoint(String token) {
        return getApiBaseUrl() + "?token=" + token;
    }

}

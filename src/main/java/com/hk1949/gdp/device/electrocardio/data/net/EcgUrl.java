package com.hk1949.gdp.device.electrocardio.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

/**
 * Addresses of the ECG record endpoints, like the other measurement syncs:
 * <host>/HealthManagerAPI/ecg/query, /ecg/saveBatched and /ecg/queryStr/{id}/, each with ?token=.
 */
public class EcgUrl {

    private static final String API_NAME = "ecg";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String query(String token) {
        return getApiBaseUrl() + "query?token=" + token;
    }

    public static String saveBatched(String token) {
        return getApiBaseUrl() + "saveBatched?token=" + token;
    }

    public static String queryDetail(String token, String id) {
        return getApiBaseUrl() + "queryStr/" + id + "/?token=" + token;
    }
}

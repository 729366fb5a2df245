/*
 * Builds the URL for the call that fetches all institutions, on top of the API host from
 * ServiceHost.
 */
package com.hk1949.gdp.global.data.net;

public class HospitalUrl {

    private static final String API_NAME = "hospital";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 获取所有的机构
     */
    public static String getAllHospital() {
        // Only the path is returned, with no query string appended here.
        return getApiBaseUrl() + "getAllByLocation";
    }
}

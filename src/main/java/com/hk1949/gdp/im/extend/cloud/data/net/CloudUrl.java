/*
 * Builds endpoint URLs for the cloudRecord API by appending an action path and the token as a
 * query parameter. For example, giveCloud("abc") gives host +
 * "/HealthManagerAPI/cloudRecord/save?token=abc".
 */
package com.hk1949.gdp.im.extend.cloud.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class CloudUrl {
    private static final String API_NAME = "cloudRecord";

    private static String getApiBaseUrl() {
        // The host is read on every call, so each URL uses the address current at that moment.
        String apiHostAddress = ServiceHost.getApiHostAddress();
        String baseUrl = apiHostAddress + "/HealthManagerAPI/" + API_NAME + "/";
        return baseUrl;
    }

    // 查询所有彩云记录
    public static String queryCloudRecord(String token) {
        return getApiBaseUrl() + "records?token=" + token;
    }
    // 查询医生彩云记录
    public static String queryDoctorCloudRecord(String token) {
        return getApiBaseUrl() + "doctorRecords?token=" + token;
    }

    /**
     * 赠送彩云
     */
    public static String giveCloud(String token) {
        return getApiBaseUrl() + "save?token=" +token;
    }
}

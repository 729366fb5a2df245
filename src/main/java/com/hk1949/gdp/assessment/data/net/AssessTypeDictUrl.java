/*
 * Builds URLs for the assessment type dictionary service: one for the full list of types and one
 * for a single type looked up by its code.
 */
package com.hk1949.gdp.assessment.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class AssessTypeDictUrl {

    private static final String API_NAME = "assessTypeDict";

    /**
     * 获取 API 基础地址
     * @return API 基础地址
     */
    private static String getApiBaseUrl () {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static final String getAssessList () {
        return getApiBaseUrl() + "getAll";
    }

    /**
     * The code goes into the path, e.g. 12 gives ".../assessTypeDict/getByKey/12".
     */
    public static final String getAssessDetail (int code) {
        return getApiBaseUrl() + "getByKey/" + code;
    }

}

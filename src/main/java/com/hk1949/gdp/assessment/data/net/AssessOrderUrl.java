/*
 * Builds the URL that saves an assessment order under the "assessOrder" service path, with the
 * session token as a query parameter.
 */
package com.hk1949.gdp.assessment.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class AssessOrderUrl {

    private static final String API_NAME = "assessOrder";

    /**
     * 获取 API 基础地址
     * @return API 基础地址
     */
    private static String getApiBaseUrl () {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * The result ends in "saveAssessOrder?token=" followed by the token exactly as passed in.
     */
    public static final String getAssessFactor (String token) {
        return getApiBaseUrl() + "saveAssessOrder" + "?token=" + token;
    }

}

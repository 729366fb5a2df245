/*
 * Builds request URLs for the assessment-factor service by joining the API host, the fixed
 * "/HealthManagerAPI/assessFactor/" path and an endpoint name.
 */
package com.hk1949.gdp.assessment.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class AssessFactorUrl {

    private static final String API_NAME = "assessFactor";

    /**
     * 获取 API 基础地址
     * @return API 基础地址
     */
    private static String getApiBaseUrl () {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * The type id goes in as a path segment, e.g. 5 gives ".../assessFactor/queryByType/5".
     */
    public static final String getAssessFactor (int assessTypeId) {
        return getApiBaseUrl() + "queryByType/" + assessTypeId;
    }

}

/*
 * Builds the step-saving endpoint by joining the service host, a fixed API path, the movement
 * resource and the token as a query parameter.
 */
package com.hk1949.gdp.home.exercise.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class StepNumUrl {
    private static final String API_NAME = "movement";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 保存运动步数
     */
    public static final String saveStepNum(String token) {
        return getApiBaseUrl() + "saveStep?token=" + token;
    }
}

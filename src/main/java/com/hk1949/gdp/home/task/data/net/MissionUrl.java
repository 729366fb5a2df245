/*
 * Builds mission endpoint URLs on the shared API host, each with the session token as a query
 * parameter. getRewardTask posts to the bonus URL built here.
 */
package com.hk1949.gdp.home.task.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class MissionUrl {
    private static final String API_NAME = "mission";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static final String dailyTaskList(String token) {
        return getApiBaseUrl() + "daily?token=" + token;
    }

    public static final String rewardTask(String token) {
        return getApiBaseUrl() + "bonus?token=" + token;
    }
}

/*
 * Builds the personal-mission URLs on the same API host. queryTaskList gives the address
 * TaskRequester.queryTasks posts to, with the token in the query string.
 */
package com.hk1949.gdp.home.task.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class PersonMissionUrl {
    private static final String API_NAME = "personmission";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * 获取任务列表
     */
    public static final String queryTaskList(String token) {
        return getApiBaseUrl() + "queryList?token=" + token;
    }
}

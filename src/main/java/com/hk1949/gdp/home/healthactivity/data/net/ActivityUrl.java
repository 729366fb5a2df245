/*
 * Builds request URLs for the activity API by appending an endpoint to a shared base made of
 * ServiceHost's address plus "/HealthManagerAPI/activity/"; the token goes in as a query
 * parameter.
 */
package com.hk1949.gdp.home.healthactivity.data.net;

import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.global.data.net.ServiceHost;

/**
 * Describe: 活动的url
 */
public class ActivityUrl {

    private static final String API_NAME = "activity";

    private static String getApiBaseUrl(){
        return ServiceHost.getApiHostAddress()+"/"+"HealthManagerAPI"+"/"+API_NAME+"/";
    }

    // 获取活动列表
    public final static String getActivityList(String token) {
        // In guide mode the token is left off, giving ".../activity/personActivityList"; otherwise
        // token "abc" gives ".../activity/personActivityList?token=abc".
        StringBuffer sb = new StringBuffer(getApiBaseUrl())
                .append(AppConfig.isGuideMode() ?
                        "personActivityList" : "personActivityList?token=" + token);
        return sb.toString();
    }

    // 支付
    public final static String payFee(String token) {
        StringBuffer sb = new StringBuffer(getApiBaseUrl())
                .append("payFee?token=" + token);
        return sb.toString();
    }
}

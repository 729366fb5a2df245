/*
 * Builds the recharge-card endpoint URLs from the host that ServiceHost returns, read again on
 * every call. The base is host + "/HealthManagerAPI/rechargecard/". queryCard appends "queryCard",
 * and bindCard appends "bindCard?token=" plus the token exactly as passed, so a null token gives
 * "token=null".
 */
package com.hk1949.gdp.recharge.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class RechargeCardUrl {
    private static final String API_NAME = "rechargecard";

    private static String getApiBaseUrl(){
        StringBuffer url = new StringBuffer();
        url.append(ServiceHost.getApiHostAddress()).append("/HealthManagerAPI/").append(API_NAME).append("/");

        return url.toString();
    }

    public static String queryCard(){
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl()).append("queryCard");

        return url.toString();
    }

    public static String bindCard(String token){
        StringBuffer url = new StringBuffer();
        url.append(getApiBaseUrl()).append("bindCard")
                .append("?")
                .append("token=").append(token);

        return url.toString();
    }
}

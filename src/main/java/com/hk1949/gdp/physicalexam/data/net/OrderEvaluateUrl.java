/*
 * Builds the save URL for exam order evaluations under the physicalAppraise path, with the token
 * appended as a query parameter.
 */
package com.hk1949.gdp.physicalexam.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class OrderEvaluateUrl {
    private final static String API_NAME = "physicalAppraise";
    private static String getApiBaseUrl(){
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/physicalAppraise/";
    }

    public static String examEvaluate(String token){
        return getApiBaseUrl() + "save?token=" + token;
    }
}

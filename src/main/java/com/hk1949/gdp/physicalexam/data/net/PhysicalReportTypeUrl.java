/*
 * Builds the token-bearing URL that fetches archive types under the archive path.
 */
package com.hk1949.gdp.physicalexam.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class PhysicalReportTypeUrl {
    private final static String API_NAME = "archive";

    private static String getApiBaseUrl(){
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/archive/";
    }

    public static String queryArchiveType(String token){
        return getApiBaseUrl() + "getArchiveType?token=" + token;
    }

}

/*
 * Builds the URL for querying exam dictionary groups: the ServiceHost address, the fixed
 * dicPhysical path, and the token appended as-is as a query parameter.
 */
package com.hk1949.gdp.physicalexam.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class DicPhysicalUrl {
    private final static String API_NAME = "dicPhysical";
    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/dicPhysical/";
    }

    public static  String queryDicPhysical(String token) {
        return getApiBaseUrl() + "queryGroups?token=" + token;
    }
}

/*
 * Builds the city-search URL under the location path. It takes no token, so the URL has no query
 * string.
 */
package com.hk1949.gdp.physicalexam.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class LocationUrl {
    private static final String API_NAME = "location";
    private static String getApiBaseUrl(){
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/location/";
    }
    public static String searchCity(){
        return getApiBaseUrl() + "searchCity";
    }
}

/*
 * Builds the system-dictionary lookup URL under the API host's HealthManagerAPI/sysDict/ path.
 */
package com.hk1949.gdp.global.data.net;

public class SysDictUrl {
    private static final String API_NAME = "sysDict";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String query() {
        return getApiBaseUrl() + "queryByType";
    }

}

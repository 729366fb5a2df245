/*
 * Builds URLs under the physicalPackage path. The by-id and query URLs end without a query string,
 * while the recommend-group, present-group and recalculate URLs append the token.
 */
package com.hk1949.gdp.physicalexam.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class PhysicalPackageUrl {
    private final static String API_NAME = "physicalPackage";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/physicalPackage/";
    }

    public static String queryPhysicalPackageById(String token, String packageId){
        return getApiBaseUrl() + "getById/" + packageId;
    }

    public static String queryPhysicalPackage(){
        return getApiBaseUrl() + "query";
    }

    public static String queryRecommendGroup(String token){
        return getApiBaseUrl() + "queryRecommendGroup?token=" + token;
    }

    public static String queryPresentGroup(String token){
        return getApiBaseUrl() + "queryPresentGroup?token=" + token;
    }

    /**
     * Targets the recalculate endpoint, which is addressed by token only; its inputs are not in
     * the URL.
     */
    public static String reCalPackagePrice(String token){
        return getApiBaseUrl() + "recalculate?token=" + token;
    }
}

/*
 * Builds token-bearing URLs under the physicalgroup path for a person's group info, their history
 * and one group's personal data.
 */
package com.hk1949.gdp.physicalexam.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class PhysicalGroupUrl {
    private final static String API_NAME = "physicalgroup";

    private static String getApiBaseUrl(){
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/physicalgroup/";
    }

    public static final String queryPhysicalGroupPerson(String token){
        return getApiBaseUrl() + "queryPersonInfo?token=" + token;
    }

    public static final String queryHistory(String token){
        return getApiBaseUrl() + "queryHistory?token=" + token;
    }

    /**
     * The group id is placed in the path before the token query, e.g.
     * ".../queryPersonalData/42?token=...".
     */
    public static final String queryGroupDetail(String groupId,String token){
        return getApiBaseUrl() + "queryPersonalData/" + groupId + "?token=" + token;
    }
}

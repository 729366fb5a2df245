/*
 * The base here is the API root itself, and each method adds its own resource path (phyItemClass
 * or physicalItem). None of them takes or appends a token.
 */
package com.hk1949.gdp.physicalexam.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class PhysicalItemUrl {
    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/";
    }

    public static String queryClasses(){
        return getApiBaseUrl() +  "phyItemClass/queryClasses";
    }

    /**
     * The class id becomes the last path segment, so "12" gives .../physicalItem/phyItemList/12.
     */
    public static String queryPhysicalItem(String classId){
        return getApiBaseUrl() +  "physicalItem/phyItemList/" + classId;
    }

    public static String queryExamByCon(){
        return getApiBaseUrl() +  "physicalItem/queryList";
    }
}

/*
 * Builds the school-list URL under the school path without a token, unlike
 * PhysicalExamUrl.getSchools, which takes a token and targets the order path.
 */
package com.hk1949.gdp.physicalexam.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class SchoolUrl {
    private final static String API_NAME = "school";

    private static String getApiBaseUrl(){
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/school/";
    }

    public static String getSchools(){
        return getApiBaseUrl() + "queryList";
    }

}

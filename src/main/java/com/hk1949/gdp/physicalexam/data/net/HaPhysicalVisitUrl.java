/*
 * Builds two token-bearing URLs under the haPhysicalVisit path, which is the same base that
 * PhysicalReportUrl uses. One lists hospital exam reports and the other attaches hospital reports.
 */
package com.hk1949.gdp.physicalexam.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class HaPhysicalVisitUrl {
    private final static String API_NAME = "haPhysicalVisit";
    private static String getApiBaseUrl(){
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/haPhysicalVisit/";
    }
    /**
     * The method name differs from the endpoint it targets, which is
     * queryHospitalPhysicalReportList.
     */
    public static String queryUnAttachReports(String token){
        return getApiBaseUrl() + "queryHospitalPhysicalReportList?token=" + token;
    }
    public static String attachHospitalReports(String token){
        return getApiBaseUrl() + "attachHospitalReports?token=" + token;
    }
}

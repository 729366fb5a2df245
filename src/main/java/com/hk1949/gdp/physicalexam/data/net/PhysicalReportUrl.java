/*
 * Builds URLs under the haPhysicalVisit path for listing, deleting, uploading, fetching, updating
 * and binding exam visit reports. Each appends the token, and visit ids go into the path.
 */
package com.hk1949.gdp.physicalexam.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class PhysicalReportUrl {
    private final static String API_NAME = "haPhysicalVisit";

    private static String getApiBaseUrl(){
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/haPhysicalVisit/";
    }

    public static String queryArchivePhysical(String token){
        return getApiBaseUrl() + "queryList?token=" + token;
    }

    /**
     * Here visitId is a String, while queryReportByVisitId below takes an int. Both are
     * concatenated into the path the same way.
     */
    public static String deleteArchivePhysicalFile(String visitId, String token){
        return getApiBaseUrl() + "deleteVisitInfo/" + visitId + "?token=" + token;
    }

    public static String saveReport(String token){
        return getApiBaseUrl() + "uploadVisitInfo?token=" + token;
    }

    /**
     * An int id is rendered in decimal, so 305 gives .../queryById/305?token=....
     */
    public static String queryReportByVisitId(int visitId, String token){
        return getApiBaseUrl() + "queryById/" + visitId + "?token=" + token;
    }

    public static String updateReport(String token){
        return getApiBaseUrl() + "updateVisitInfo?token=" + token;
    }

    public static String bindAndQueryUserReport(String token){
        return getApiBaseUrl() + "bindUserReport?token=" + token;
    }

}

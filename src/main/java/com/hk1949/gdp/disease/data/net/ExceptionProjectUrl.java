/*
 * Builds the request URLs for indicator classes and for the indicators of one class, each as the
 * host from ServiceHost, then "/HealthManagerAPI/", then a fixed path.
 */
package com.hk1949.gdp.disease.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class ExceptionProjectUrl {

    /**
     * 查询指标大类
     * */
    public static String queryClasses() {
        return ExceptionProjectUrl.getApiBaseUrl() + "phyExceptionClass/queryClasses";
    }

    /**
     * 查询指标列表
     *
     * @param classNo 指标类型
     */
    public static String queryExceptionList(String classNo) {
        // classNo is appended as a path segment exactly as given, so a null turns into the text
        // "null".
        return ExceptionProjectUrl.getApiBaseUrl() + "phyExceptionRead/phyExceptionList/"+classNo;
    }


    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/";
    }

}

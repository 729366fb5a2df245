/*
 * Builds request URLs for the doctor API, from the host given by ServiceHost plus a fixed path
 * prefix.
 */
package com.hk1949.gdp.doctor.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

/**
 * 医生接口
 */

public class DoctorUrl {
    private static final String API_NAME = "doctor";
    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/doctor/";
    }

    /**
     *获取医生信息接口
     */
    public static String getDoctorById(String token, String doctorId) {
        // For doctorId "12" and token "abc" this gives the base URL followed by
        // "getDoctorById/12?token=abc".
        return getApiBaseUrl() + "getDoctorById" + "/" + doctorId + "?token=" + token;
    }
}

/*
 * Builds the token-bearing URL that lists group bookings under the physicalgroupbooking path.
 */
package com.hk1949.gdp.physicalexam.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class PhysicalGroupBookingUrl {
    private final static String API_NAME = "physicalgroupbooking";

    private static String getApiBaseUrl(){
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/physicalgroupbooking/";
    }

    public static final String queryPhysicalBooking(String token){
        return getApiBaseUrl() + "queryList?token=" + token;
    }

}

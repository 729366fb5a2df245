/*
 * Builds the blood sugar endpoint URLs. Each URL is the service host plus
 * "/HealthManagerAPI/bloodSugar/", the action name, and the token as a query parameter. The host
 * is read again on every call.
 */
package com.hk1949.gdp.device.bloodsugar.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class BloodSugarUrl {
	
	private static final String API_NAME = "bloodSugar";

	private static String getApiBaseUrl() {
		return ServiceHost.getApiHostAddress()
				+ "/HealthManagerAPI/"
				+ API_NAME
				+ "/";
	}
	
	public static String query(String token) {
		return getApiBaseUrl()
				+ "query"
				+ "?token="
				+ token;
	}
	
	public static String saveBatched(String token) {
		return getApiBaseUrl()
				+ "saveBatched"
				+ "?token="
				+ token;
	}

}

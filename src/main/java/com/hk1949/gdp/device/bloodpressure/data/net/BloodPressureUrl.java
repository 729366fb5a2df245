/*
 * Builds blood pressure API URLs as the current service host, then
 * /HealthManagerAPI/bloodPressure/, then the endpoint and the token.
 */
package com.hk1949.gdp.device.bloodpressure.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class BloodPressureUrl {

	private static final String API_NAME = "bloodPressure";

	private static String getApiBaseUrl() {
		return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
	}

	/**
	 * 查询血压
	 */
	public static String query(String token) {
		// The token is appended as given, with no URL encoding.
		return getApiBaseUrl() + "query?token=" + token;
	}

	/**
	 * 保存一组血压数据
	 */
	public static String saveBatched(String token) {
		return getApiBaseUrl() + "saveBatched?token=" + token;
	}

}

/*
 * Builds BMI endpoint addresses from the configured API host, a fixed path and an action name. The
 * token is appended unchanged as the token query parameter.
 */
package com.hk1949.gdp.device.bmi.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class BMIUrl {
	private final static String API_NAME = "bmi";
	
	private static String getApiBaseUrl() {
		return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/"+API_NAME+"/";
	}
	
	/**
	 * 查询BMI
	 * @param token
	 * @return
	 */
	public static String query(String token) {
		return getApiBaseUrl()+"query?token="+token;
	}

	/**
	 * 批量保存BMI
	 * @param token
	 * @return
	 */
	public static String saveBatched(String token) {
		return getApiBaseUrl()+"saveBatched?token="+token;
	}

}

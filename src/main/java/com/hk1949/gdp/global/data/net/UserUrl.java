package com.hk1949.gdp.global.data.net;

/**
 * Builds user endpoint URLs under HealthManagerAPI/user/ on the API host; the auth call appends
 * the token as a query parameter.
 */
public class UserUrl {
	
	private static final String API_NAME = "user";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }
    
    public static String huanxinUserAuth(String token) {
        return getApiBaseUrl() + "huanxinUserAuth?token=" + token;
    }

}

/*
 * Builds the verification-code endpoint URLs under the host's HealthManagerAPI/verifyCode/ path,
 * reading the host again on each call. The two public methods differ only in the trailing endpoint
 * name.
 */
package com.hk1949.gdp.account.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class VerifyCodeUrl {

    private static final String API_NAME = "verifyCode";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress()+"/HealthManagerAPI"+"/"+API_NAME+"/";
    }

    /**
     * 发送验证码
     *
     * @return
     */
    public static String sendCode(){
        return getApiBaseUrl() + "sendCode";
    }

    /**
     * 确认验证码
     * @return
     */
    public static String confirmCode(){
        return getApiBaseUrl() + "confirmCode";
    }
}

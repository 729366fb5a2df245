/*
 * Builds person-service endpoint URLs by adding an endpoint name to a shared base path. The host
 * part is read again from ServiceHost on every call, so each method returns a new string built at
 * that moment.
 */
package com.hk1949.gdp.account.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class PersonUrl {

    private static final String API_NAME = "person";

    private static String getApiBaseUrl() {
        // Example: a host H gives H/HealthManagerAPI/person/, so login() yields
        // H/HealthManagerAPI/person/login.
        return ServiceHost.getApiHostAddress()+"/HealthManagerAPI"+"/"+API_NAME+"/";
    }

    /**
     * 密码登录
     * @return
     */
    public static String login(){
        return getApiBaseUrl() + "login";
    }

    public static String loginV2() {
        return getApiBaseUrl() + "loginV2";
    }

    /**
     * 验证码登录
     * @return
     */
    public static String loginByVerifyCode(){
        return getApiBaseUrl() + "verifyCodeLogin";
    }

    /**
     * 验证码登录
     * @return
     */
    public static String loginByVerifyCodeV2(){
        return getApiBaseUrl() + "verifyCodeLoginV2";
    }


    /**
     * 微信登录
     *
     * @return
     */
    public static String loginByWx() {
        return getApiBaseUrl() + "thirdLogin";
    }
    //修改用户手机
    public static String updateBindPhone(String token) {
        // The token is joined into the query string as is, with no URL encoding, so it must
        // already be safe to place in a query.
        return getApiBaseUrl() + "updateBindPhone"+"?token="+token;
    }
    //获取医生列表
    public static String getDoctors(String token) {
        return getApiBaseUrl() + "getDoctors"+"?token="+token;
    }
    //修改用户信息
    public static String updatePersonInfo(String token) {
        return getApiBaseUrl() + "update"+"?token="+token;
    }
}

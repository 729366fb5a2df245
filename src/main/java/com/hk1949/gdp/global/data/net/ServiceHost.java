package com.hk1949.gdp.global.data.net;

import com.hk1949.gdp.base.BaseApplication;

public class ServiceHost {
    public static final String HTTP = "http://";
    public static final String HEALTH_MANAGER_API = "HealthManagerAPI";
    public static final String ASSISTANT_WEB_API = "assistantweb";
    // 接口地址（调试）
    private static final String HOST_ADDRESS_API_DEBUG = "203.0.113.10:8769";
    // 图片地址（调试）
    private static final String HOST_ADDRESS_RES_DEBUG = "res.test-host.example";
    // 正式接口地址
    private static final String HOST_ADDRESS_API_PRODUCT = "api.prod-host.example";
    // 正式图片地址
    private static final String HOST_ADDRESS_RES_PRODUCT = "res.prod-host.example";

    /**
     * Setting this to false forces the production hosts even when BaseApplication.DEBUG is true.
     */
    private static boolean DEBUG = true;

    /** http:// + host[/path]; a base URL in the system property gdp.server (a stand-in server) replaces the host. */
    public static String host(String hostAndPath) {
        String server = System.getProperty("gdp.server");
        int slash = hostAndPath.indexOf('/');
        return server == null ? HTTP + hostAndPath : server + (slash < 0 ? "" : hostAndPath.substring(slash));
    }

    public static String getApiHostAddress() {
        return host(""
                + (BaseApplication.DEBUG && DEBUG ? HOST_ADDRESS_API_DEBUG
                : HOST_ADDRESS_API_PRODUCT));
    }

    public static String getResHostAddress() {
        return host(""
                + (BaseApplication.DEBUG && DEBUG ? HOST_ADDRESS_RES_DEBUG
                : HOST_ADDRESS_RES_PRODUCT));
    }

    public static String getAssistantWebAPI() {
        return host(""
                + (BaseApplication.DEBUG
                && DEBUG ? "www.test-host.example/webapp/index.html#/"
                : "report.prod-host.example/webapp/?#/") + "ghd/");
    }

    public static String getPatientWebAPI() {

        return host(""
                + (BaseApplication.DEBUG
                && DEBUG ? "www.test-host.example/webapp/index.html#/"
                : "report.prod-host.example/webapp/?#/") + "ghp/");
    }

    public static String getWebAPPAPI() {

        return host(""
                + (BaseApplication.DEBUG
                && DEBUG ? "www.test-host.example/webapp/index.html#/"
                : "report.prod-host.example/webapp/?#/"));
    }

    /**
     * Returns the API host, not the resource host from getResHostAddress.
     */
    public static String getHealthPic() {
        return getApiHostAddress();
    }
}

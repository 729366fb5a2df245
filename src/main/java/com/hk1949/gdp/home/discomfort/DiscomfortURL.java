/*
 * Builds the discomfort service URLs by appending a path to the health manager API base, with the
 * token as a query parameter.
 */
package com.hk1949.gdp.home.discomfort;

import com.hk1949.gdp.url.URL;

/**
 * 身体不适
 */

public class DiscomfortURL {

    public static String getDiscomfortURL() {
        return URL.getHealthManagerAPI() + "/discomfort";
    }

    public static String getDiscomfortList(String token) {
        return getDiscomfortURL() + "/queryList?token=" + token;
    }

    //删除
    public static String getDeleteDiscomfort(int discomfortIdNo, String token) {
        // The record id goes into the path, so id 12 gives ".../discomfort/delete/12?token="
        // followed by the token.
        return getDiscomfortURL() + "/delete/" + discomfortIdNo + "?token=" + token;
    }

    //新增
    public static String getSaveDiscomfort(String token) {
        return getDiscomfortURL() + "/saveDiscomfort?token=" + token;
    }

    /**
     * 获得常见的症状
     */
    public static String getDiscomfortDict(String token) {
        return getDiscomfortURL() + "/listDict?token=" + token;
    }

    /**
     * 获得常见的症状2
     */
    public static String getNewDiscomfortDict(String token) {
        return getDiscomfortURL() + "/newListDict?token=" + token;
    }
}

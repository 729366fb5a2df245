/*
 * Builds family-member endpoint URLs under the API host's HealthManagerAPI/family/ path. The query
 * and delete calls embed the person id and token.
 */
package com.hk1949.gdp.global.data.net;

public class MemberUrl {

    private static final String API_NAME = "family";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    // 查询成员列表
    public static String queryFamilyMember(int personId, String token) {
        return getApiBaseUrl() + "queryMembers/" + personId + "?token=" + token;
    }


    // 删除家庭成员
    public static String deleteFamilyMember(int personId, String token) {
        return getApiBaseUrl() + "delete/" + personId + "?token=" + token;
    }

    // 修改家庭成员基本信息
    public static String updateFamilyMemberInfo() {
        // Ends with an empty token parameter, unlike the two methods above, which take the token
        // as an argument.
        return getApiBaseUrl() + "updateMember?token=";
    }



}

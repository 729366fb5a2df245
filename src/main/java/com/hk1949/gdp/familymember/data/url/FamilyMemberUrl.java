/*
 * Builds the family-member endpoint URLs from ServiceHost's API host plus a fixed
 * HealthManagerAPI/family/ prefix. Each method appends an action name, an id path segment where
 * needed, and the token as a query parameter.
 */
package com.hk1949.gdp.familymember.data.url;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class FamilyMemberUrl {
    private static final String API_NAME = "family";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/" + "HealthManagerAPI"
                + "/" + API_NAME + "/";
    }

    public static String queryFamliyMembers(int personIdNo, String token) {
        return getApiBaseUrl() + "queryMembers" + "/" + personIdNo
                + "?token=" + token;
    }

    public static String deleteFamilyMember(int familyIdNo, String token) {
        // For example, deleteFamilyMember(7, "t") yields the base URL followed by
        // delete/7?token=t.
        return getApiBaseUrl() + "delete" + "/" + familyIdNo
                + "?token=" + token;
    }

    public static String updateFamilyMember(String token) {
        // No id segment here: the member being updated is identified by the request body, not by
        // the path.
        return getApiBaseUrl() + "updateMember" + "?token=" + token;
    }

}

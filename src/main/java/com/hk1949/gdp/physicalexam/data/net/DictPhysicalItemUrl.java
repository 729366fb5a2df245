/*
 * Builds the URL that lists the dictionary items of one group. The numeric id goes in the path and
 * the token in the query, so group 7 gives .../dicPhysicalItem/getByGroupId/7?token=....
 */
package com.hk1949.gdp.physicalexam.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class DictPhysicalItemUrl {
    private final static String API_NAME = "dicPhysicalItem";
    private static String getApiBaseUrl(){
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/dicPhysicalItem/";
    }

    public static String queryDicPhysicalItem(int groupId, String token){
        return getApiBaseUrl() + "getByGroupId/" + groupId + "?token=" + token;
    }
}

/*
 * Builds the blood-fat service endpoint strings by appending a path and the token query parameter
 * to a shared base: the health manager API root, the separator, then "bloodFat/".
 */
package com.hk1949.gdp.device.bloodfat.data.net;

import com.hk1949.gdp.url.URL;

public class BloodFatURL extends URL {
    private static String getBloodFatBasicURL() {
        return getHealthManagerAPI() + getSeparator() + "bloodFat/";
    }

    public static String saveBatchedBF(String token){
        return getBloodFatBasicURL() + "saveBatchedBF?token=" + token;
    }

    public static String queryBFDataByTime(String token){
        return getBloodFatBasicURL() + "queryGroupByTime?token=" + token;
    }

    public static String queryBloodFat(String token){
        return getBloodFatBasicURL() + "query" + "?token=" + token;
    }

    /**
     * The id goes in the path: id 42 gives ".../bloodFat/delById/42?token=" followed by the token.
     */
    public static String deleteBloodFat(long id, String token){
        return getBloodFatBasicURL() + "delById/" + id + "?token=" + token;
    }

}

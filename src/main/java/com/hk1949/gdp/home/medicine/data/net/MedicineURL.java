/*
 * Builds the endpoint strings for medication reminders, drug lists, dictionary lookups and intake
 * records by appending fixed paths to the base from URL.getHealthManagerAPI(). That base is read
 * on every call rather than cached. Token-taking methods place the token in the query string
 * exactly as passed.
 */
package com.hk1949.gdp.home.medicine.data.net;

import com.hk1949.gdp.url.URL;

public class MedicineURL {

    /**
     * Shared prefix for the four reminder endpoints below; the record endpoints further down build
     * on the base directly under "/medicationrecord" instead.
     */
    public static String getMedicineURL(){
        return  URL.getHealthManagerAPI() + "/medicationremindrecord";
    }

    /**
     * 用药提醒
     */
    public static String getMedicineRemindURL(String token){
        return getMedicineURL() + "/queryMedicationRemindRecordList?token=" + token;
    }

    /**
     * 新增用药提醒
     */
    public static String getAddRemindURL(String token){
        return getMedicineURL() + "/addMedicationRemind?token=" + token;
    }

    /**
     * 编辑用药提醒
     */
    public static String getEditRemindURL(String token){
        return getMedicineURL() + "/modifyMedicationRemind?token=" + token;
    }

    /**
     * 删除用药提醒
     */
    public static String getDeleteRemindURL(long remindId, String token){
        // The id becomes a path segment before the query: remindId 42 with token "t" gives the
        // prefix + "/deleteMedicationRemind/42?token=t".
        return getMedicineURL() + "/deleteMedicationRemind/" + remindId + "?token=" + token;
    }

    /**
     * Neither this nor getUntowardEffectURL adds a token or any query parameter.
     */
    public static String getDrugsURL(){
        return URL.getHealthManagerAPI() + "/drugdict/getDrugListByCommonUseSign";
    }

    public static String getUntowardEffectURL(){
        return URL.getHealthManagerAPI() + "/sysDict/queryByType";
    }

    public static String getAddRecordURL(String token){
        return URL.getHealthManagerAPI() + "/medicationrecord/addMedicationRecord?token=" + token;
    }

    public static String getToadyAndTomorrowRemindListURL(String token){
        return URL.getHealthManagerAPI() + "/medicationrecord/queryMedicationRemindList?token=" + token;
    }
    /**
     * 吃药接口
     */
    public static String getEatURL(String token){
        return URL.getHealthManagerAPI() + "/medicationrecord/createMedicationRecord?token=" + token;
    }
    /**
     * 忽略接口
     */
    public static String getIgnoreURL(String token){
        return URL.getHealthManagerAPI() + "/medicationrecord/cancelMedicationRecord?token=" + token;
    }
}

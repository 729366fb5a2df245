/*
 * Builds URLs in the same shape on the "personmessage" API, with the paths queryRenewalNoticeList,
 * delMessageNotice/{id}, updateReadStatus/{id} and queryUnreadNumber; MessageNoticeRequester calls
 * these. The token is concatenated raw, so id 7 from queryMessageContent yields
 * ".../personmessage/updateReadStatus/7?token=...", the read-status path.
 */
package com.hk1949.gdp.home.message.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class PatientMessageNoticeUrl {

    private static final String API_NAME = "personmessage";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String queryAllMessageNotice(String token) {
        return getApiBaseUrl() + "queryRenewalNoticeList?token=" + token;
    }

    public static String deleteMessageNotice(int messageId, String token) {
        return getApiBaseUrl() + "delMessageNotice/" + messageId + "?token=" + token;
    }

    public static String queryMessageContent(int messageId, String token) {
        return getApiBaseUrl() + "updateReadStatus/" + messageId + "?token=" + token;
    }

    public static String queryDoctorUnReadMessage(String token) {
        return getApiBaseUrl() + "queryUnreadNumber?token=" + token;
    }
}

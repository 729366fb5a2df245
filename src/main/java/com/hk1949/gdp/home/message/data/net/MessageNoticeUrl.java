/*
 * Builds URLs for the "doctorMessageNotification" API under the host's /HealthManagerAPI/ path:
 * query messages, delete a message, fetch message content, and query new messages. The token is
 * appended raw as a query parameter, and message ids go in the path, so id 7 gives
 * ".../deleteMessage/7?token=...".
 */
package com.hk1949.gdp.home.message.data.net;

import com.hk1949.gdp.global.data.net.ServiceHost;

public class MessageNoticeUrl {

    private static final String API_NAME = "doctorMessageNotification";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() + "/HealthManagerAPI/" + API_NAME + "/";
    }

    public static String queryAllMessageNotice(String token) {
        return getApiBaseUrl() + "queryMessage?token=" + token;
    }

    public static String deleteMessageNotice(int messageId, String token) {
        return getApiBaseUrl() + "deleteMessage/" + messageId + "?token=" + token;
    }

    public static String queryMessageContent(int messageId, String token) {
        return getApiBaseUrl() + "queryMessageContent/" + messageId + "?token=" + token;
    }

    public static String queryDoctorUnReadMessage(String token) {
        return getApiBaseUrl() + "queryNewMessage?token=" + token;
    }
}

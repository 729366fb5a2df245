package com.hk1949.gdp.im.data.net;

import com.hk1949.gdp.url.URL;

public class MessageUrl extends URL {

    /**
     * Saves a sent chat message on the server: host + "/HealthManagerAPI/chatRecord/save?token=".
     */
    public static String saveChatRecord(String token) {
        return getHealthManagerAPI() + getSeparator() + "chatRecord" + getSeparator() + "save?token=" + token;
    }
}

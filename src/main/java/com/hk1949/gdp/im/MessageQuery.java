/*
 * Queries unread counts and latest messages, overall, for customer service, or for one id in
 * single or group chat.
 */
package com.hk1949.gdp.im;

import android.content.Context;

public interface MessageQuery {

    int getAllUnreadMessageNum(Context context);
    int getCustomerServiceUnreadMessageNum(Context context);
    HKMessage getCustomerServiceLastMessage(Context context);
    int getUnreadMessageNum(Context context, String id, boolean isGroupChat, boolean needDoctorToo);

    HKMessage getLastMessage(Context context, String id, boolean isGroupChat, boolean needDoctorToo);
}

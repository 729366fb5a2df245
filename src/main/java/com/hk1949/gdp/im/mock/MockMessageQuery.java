/*
 * Answers every MessageQuery call with fixed values, whatever the arguments: every unread count is
 * zero, the customer-service last message is null, and getLastMessage returns a new empty
 * HKMessage.
 */
package com.hk1949.gdp.im.mock;

import android.content.Context;

import com.hk1949.gdp.im.HKMessage;
import com.hk1949.gdp.im.MessageQuery;

public class MockMessageQuery implements MessageQuery {
    @Override
    public HKMessage getCustomerServiceLastMessage(Context context) {
        return null;
    }

    /**
     * Unlike the customer-service lookup, this one always hands callers a non-null object.
     */
    @Override
    public HKMessage getLastMessage(Context context, String chatFrom, boolean isPrivate, boolean isGroup) {
        return new HKMessage();
    }

    @Override
    public int getCustomerServiceUnreadMessageNum(Context context) {
        return 0;
    }

    @Override
    public int getUnreadMessageNum(Context context, String chatFrom, boolean isPrivate, boolean isGroup) {
        return 0;
    }

    @Override
    public int getAllUnreadMessageNum(Context context) {
        return 0;
    }
}

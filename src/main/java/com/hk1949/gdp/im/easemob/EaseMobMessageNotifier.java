package com.hk1949.gdp.im.easemob;

import android.content.Context;

import com.hk1949.gdp.im.MessageNotifier;

/**
 * Clears the messages the global listener has gathered for its notification, so the next
 * notification counts from zero.
 */
public class EaseMobMessageNotifier implements MessageNotifier {

    @Override
    public void clearOldMessage(Context context) {
        ((HKEaseMobMessageListener) IMEaseMobImpl.getInstance(context).getGlobalMessageListener()).clearOldMessage();
    }
}

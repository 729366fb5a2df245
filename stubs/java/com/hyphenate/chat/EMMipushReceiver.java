package com.hyphenate.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Hyphenate chat SDK's EMMipushReceiver, the receiver of Xiaomi push messages.
 * There is no push service here; a push that arrives is only logged.
 */
public class EMMipushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        android.util.Log.d("EMMipushReceiver", "push received: " + intent.getAction());
    }
}

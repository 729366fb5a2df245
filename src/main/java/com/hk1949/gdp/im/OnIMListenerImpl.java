/*
 * Turns IM events into app actions. A kick-off shows a toast and logs the user out through
 * BaseApplication. Incoming messages, single or offline, are packed into an ArrayList under
 * IM.KEY_MESSAGES and sent as a local broadcast with IM.ACTION_RECEIVE_MESSAGE, which stays inside
 * this app's process.
 */
package com.hk1949.gdp.im;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.factory.ToastFactory;

import java.util.ArrayList;
import java.util.List;

public class OnIMListenerImpl implements OnIMListener {

    private Context applicationContext;

    public OnIMListenerImpl(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void onKickOff() {
        ToastFactory.showToast(applicationContext, "该账号已在另一台设备登陆！");
        BaseApplication.getInstance().logoutFromApp();
    }

    @Override
    public void onReceiveMessage(HKMessage message) {
        Intent intent = new Intent(IM.ACTION_RECEIVE_MESSAGE);
        ArrayList<HKMessage> messages = new ArrayList<>();
        // A null message still triggers the broadcast, just with an empty list, so receivers can
        // refresh anyway.
        if(message!=null)
            messages.add(message);
        intent.putExtra(IM.KEY_MESSAGES, messages);
        Log.e("O_O","发送刷新广播");
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
    }

    @Override
    public void onReceiveOfflineMessage(List<HKMessage> messages) {
        Intent intent = new Intent(IM.ACTION_RECEIVE_MESSAGE);
        ArrayList<HKMessage> offlineMessages = new ArrayList<>();
        // Null entries are dropped. For example, a batch of three with one null broadcasts two
        // messages. A null list itself throws.
        for (int i = 0; i < messages.size(); i++) {
            if(messages.get(i)!=null)
                offlineMessages.add(messages.get(i));
        }
        intent.putExtra(IM.KEY_MESSAGES, offlineMessages);
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
    }
}

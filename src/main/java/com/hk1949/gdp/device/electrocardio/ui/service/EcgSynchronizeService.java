/*
 * Runs ECG data synchronization on the IntentService worker thread. Only intents whose action is
 * ACTION_ECG_SYNC start a local-to-network sync for the current user's token and member id; any
 * other intent is ignored.
 */
package com.hk1949.gdp.device.electrocardio.ui.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.hk1949.gdp.device.electrocardio.business.process.EcgLocalNetSynchronizer;
import com.hk1949.gdp.user.UserManager;

public class EcgSynchronizeService extends IntentService {

    public static final String ACTION_ECG_SYNC =
            "com.hk1949.gdp.device.electrocardio.ui.service.ACTION_ECG_SYNC";

    /**
     * The no-argument constructor lets the platform create the service; it names the worker
     * thread.
     */
    public EcgSynchronizeService() {
        super("Ecg Synchronize");
    }

    public EcgSynchronizeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Calling equals on the constant keeps a null action from throwing.
        if (ACTION_ECG_SYNC.equals(intent.getAction())) {
            Log.i("EcgSync", "同步心电数据");
            // A user must be logged in, because getMemberIdNo is called directly on
            // getCurrentUser's result.
            new EcgLocalNetSynchronizer().localNetSynchronize(this,
                    UserManager.getInstance().getToken(this),
                    UserManager.getInstance().getCurrentUser().getMemberIdNo());
        }
    }
}

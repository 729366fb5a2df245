package com.hk1949.gdp.device.bloodsugar.ui.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.hk1949.gdp.device.bloodsugar.business.process.BSLocalNetSynchronizer;
import com.hk1949.gdp.user.UserManager;

/**
 * IntentService handles intents one at a time on a single worker thread, so queued sync requests
 * run in order and never overlap.
 */
public class BloodSugarSynchronizeService extends IntentService {

    public static final String ACTION_BLOOD_SUGAR_SYNC = "com.hk1949.anycare.device.bloodsugar.ui.service.ACTION_BLOOD_SUGAR_SYNC";

    public BloodSugarSynchronizeService() {
        super("BloodSugar Synchronize");
    }

    public BloodSugarSynchronizeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action are ignored. The member id comes with the intent (from the
        // dashboard), else it is the current user when the intent is handled.
        if (ACTION_BLOOD_SUGAR_SYNC.equals(intent.getAction())) {
            Log.i("O_O", "同步血糖数据");
            BSLocalNetSynchronizer synchronizer = new BSLocalNetSynchronizer();
            synchronizer.localNetSynchronize(this,
                    UserManager.getInstance().getToken(this),
                    intent.getIntExtra("personId", UserManager.getInstance().getCurrentUser().getMemberIdNo()));
        }
    }
}

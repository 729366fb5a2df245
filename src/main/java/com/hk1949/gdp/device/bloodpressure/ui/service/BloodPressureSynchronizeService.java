/*
 * Runs a blood-pressure sync between local storage and the network on a background thread: for
 * ACTION_BLOOD_PRESSURE_SYNC it hands the user's token and a person id to BPLocalNetSynchronizer,
 * and other actions are ignored.
 */
package com.hk1949.gdp.device.bloodpressure.ui.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.hk1949.gdp.device.bloodpressure.business.process.BPLocalNetSynchronizer;
import com.hk1949.gdp.user.UserManager;

public class BloodPressureSynchronizeService extends IntentService {

    public static final String ACTION_BLOOD_PRESSURE_SYNC =
            "com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC";

    /**
     * The no-argument constructor is the one the system uses to create the service.
     */
    public BloodPressureSynchronizeService() {
        super("BloodPressure Synchronize");
    }

    public BloodPressureSynchronizeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if(ACTION_BLOOD_PRESSURE_SYNC.equals(action)) {
            Log.i("O_O","同步血压数据");
            BPLocalNetSynchronizer synchronizer = new BPLocalNetSynchronizer();
            UserManager manager = UserManager.getInstance();
            // The personId extra falls back to the current user's member id; that default is
            // evaluated first, so a current user must exist even when the extra is given.
            synchronizer.localNetSynchronize(this,manager.getToken(this),intent.getIntExtra("personId", manager.getCurrentUser().getMemberIdNo()));
        }
    }
}

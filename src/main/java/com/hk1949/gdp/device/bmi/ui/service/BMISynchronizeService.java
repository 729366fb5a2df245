/*
 * Background intent handler that, when given the BMI sync action, runs a local-to-network body-fat
 * data synchronization for one person using the signed-in user's token.
 */
package com.hk1949.gdp.device.bmi.ui.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.hk1949.gdp.device.bmi.business.process.BMILocalNetSynchronizer;
import com.hk1949.gdp.user.UserManager;

public class BMISynchronizeService extends IntentService {

    public static final String ACTION_BMI_SYNC = "com.hk1949.anycare.bmi.ui.service.ACTION_BMI_SYNC";

    public BMISynchronizeService() {
        super("BMI Synchronize");
    }

    public BMISynchronizeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_BMI_SYNC.equals(intent.getAction())) {
            Log.i("O_O", "同步体脂数据");
            BMILocalNetSynchronizer localNetSynchronizer = new BMILocalNetSynchronizer();
            // The personId extra defaults to the current user's member id; that default is
            // evaluated before the lookup, so a current user must exist even when the extra is
            // given.
            localNetSynchronizer.localNetSynchronize(
                    this,
                    UserManager.getInstance().getToken(this),
                    intent.getIntExtra("personId", UserManager.getInstance().getCurrentUser().getMemberIdNo()));
        }
    }
}

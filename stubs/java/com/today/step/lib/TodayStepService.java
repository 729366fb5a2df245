package com.today.step.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the TodayStepCounter library's step service. There is no step sensor here: today's
 * count stays at what setCurrentTimeSportStep (the test hook) last set, 0 at first. Bound
 * clients read it through ISportStepInterface.
 */
public class TodayStepService extends Service {

    private static volatile int currentTimeSportStep;

    private final ISportStepInterface.Stub binder = new ISportStepInterface.Stub() {
        @Override
        public int getCurrentTimeSportStep() {
            return currentTimeSportStep;
        }
    };

    /**
     * Test hook: the steps counted today.
     */
    public static void setCurrentTimeSportStep(int steps) {
        currentTimeSportStep = steps;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}

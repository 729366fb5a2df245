package com.today.step.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the TodayStepCounter library's AIDL interface of its step service: today's step
 * count. Stub is the service side; asInterface gives the interface of a binder the service
 * returned (null for a null binder, as generated AIDL code does).
 */
public interface ISportStepInterface extends IInterface {

    int getCurrentTimeSportStep() throws RemoteException;

    abstract class Stub extends Binder implements ISportStepInterface {

        public static ISportStepInterface asInterface(IBinder binder) {
            if (binder instanceof ISportStepInterface) {
                return (ISportStepInterface) binder;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

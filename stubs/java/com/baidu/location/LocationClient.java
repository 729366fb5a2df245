package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's LocationClient. There is no Baidu location service
 * here: once started, it answers its listeners once, on the main thread, with a result that has
 * no fix (BDLocation.TYPE_NONE, coordinates 0), and makes no further attempts.
 */
public class LocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation noFix = new BDLocation(BDLocation.TYPE_NONE, 0, 0, 0);
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(noFix);
                }
            }
        });
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }
}

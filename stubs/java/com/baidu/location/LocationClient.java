package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's LocationClient. The phone's position is the system property
 * {@code gdp.location} = "lat,lng[,city[,district]]" (degrees, in the coordinates the map and
 * place search use), which the start sets and a run may change. Once started, it answers its
 * listeners on the main thread with a fix there (read anew for each fix), again every scanSpan ms
 * when that is 1000 or more, until stopped; without the property, a result with no fix
 * (BDLocation.TYPE_NONE, coordinates 0).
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
                String[] at = System.getProperty("gdp.location", "").split(",");
                BDLocation fix = at.length < 2 ? new BDLocation(BDLocation.TYPE_NONE, 0, 0, 0)
                        : new BDLocation(option != null && option.openGps ? BDLocation.TYPE_GPS : BDLocation.TYPE_NETWORK,
                        Double.parseDouble(at[0].trim()), Double.parseDouble(at[1].trim()), 0);
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(fix);
                }
                if (option != null && option.scanSpan >= 1000) {
                    mainHandler.postDelayed(this, option.scanSpan);
                }
            }
        });
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }
}

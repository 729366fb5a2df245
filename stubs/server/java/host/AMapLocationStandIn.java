package host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the AMap location service behind the served AMap location SDK's AMapLocationClient,
 * whose engine needs AMap's cloud and the phone's radios, which the host lacks. It is a Robolectric
 * shadow, named in src/test/resources/robolectric.properties, so the start and every test run the app
 * with it. The phone's position is the system property gdp.location = "lat,lng[,city[,district]]",
 * as the Baidu location stand-in reads it: once started, the client answers its listener on the main
 * thread with a fix there (read anew for each fix), again every interval ms unless asked for one fix,
 * until stopped; without the property, a failed fix (ERROR_CODE_FAILURE_LOCATION).
 */
@Implements(AMapLocationClient.class)
public class AMapLocationStandIn {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @Implementation
    protected void startLocation() {
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String[] at = System.getProperty("gdp.location", "").split(",");
                AMapLocation fix = new AMapLocation("lbs");
                if (at.length < 2) {
                    fix.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
                    fix.setErrorInfo("no position (gdp.location unset)");
                } else {
                    fix.setLatitude(Double.parseDouble(at[0].trim()));
                    fix.setLongitude(Double.parseDouble(at[1].trim()));
                    fix.setCity(at.length > 2 ? at[2].trim() : "");
                    fix.setDistrict(at.length > 3 ? at[3].trim() : "");
                }
                if (listener != null) {
                    listener.onLocationChanged(fix);
                }
                if (!option.isOnceLocation()) {
                    mainHandler.postDelayed(this, option.getInterval());
                }
            }
        });
    }

    @Implementation
    protected void stopLocation() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}

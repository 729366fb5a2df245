/*
 * Fetches the device's current location through the AMap location client and reports it through
 * the OnGetLocation callback. startLocating first signals onStart. It then either replays a result
 * held in static fields shared by every instance, or starts the client and arms a 3-second timeout
 * on a Handler. The client's listener cancels that timeout, stops the client and calls onSuccess
 * or onFailed; the timeout runnable instead stops the client and calls onFailed. The callback must
 * be set before startLocating to receive onStart.
 */
package com.hk1949.map;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hk1949.gdp.utils.Logger;

import java.util.Date;

public class GetLocationAmap {



    /**
     * Last accepted fix and the wall-clock time it arrived; being static, a fix obtained by one
     * instance is replayed by any other within the 10-minute reuse window.
     */
    private static AMapLocation locatedAMapLocation;
    private static long last_locate_time;

    public interface OnGetLocation{
        void onStart();
        void onFailed();
        void onSuccess(AMapLocation location);
    }

    /**
     * Permission list that ShowLocationActivity passes to its runtime permission check before it
     * shows the map.
     */
    public final static  String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
    };
    Context mContext;
    public GetLocationAmap(Context mContext){
        this.mContext = mContext;
        initAmap();
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * the timeout runs on that thread; field initializers run before the constructor body, so it
     * exists before initAmap.
     */
    private Handler mHandler = new Handler();

    // 定位超时：停止定位并回调失败
    private Runnable stopLocating = new Runnable() {
        @Override
        public void run() {
            stopLocating();
            if(mOnGetLocation!=null){
                mOnGetLocation.onFailed();
            }
        }
    };

    private void initAmap(){
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Removing the pending timeout first keeps it from calling onFailed after this
                // result, and stopping the client turns the continuous 3-second mode into a single
                // fix per startLocating.
                mHandler.removeCallbacks(stopLocating);
                stopLocating();
                if (null != location) {
                    // A fix counts only with error code 0 and a non-empty city, so a fix without
                    // address data is reported as a failure and is not cached.
                    if(location.getErrorCode() == 0 && !TextUtils.isEmpty(location.getCity())){
                        locatedAMapLocation = location;
                        last_locate_time = System.currentTimeMillis();
                        if(mOnGetLocation!=null){
                            mOnGetLocation.onSuccess(location);
                        }
                    }else{
                        Log.e("AmapError","location Error, ErrCode:"
                                + location.getErrorCode() + ", errInfo:"
                                + location.getErrorInfo());
                        if(mOnGetLocation!=null){
                            mOnGetLocation.onFailed();
                        }
                    }

                }else{
                    if(mOnGetLocation!=null){
                        mOnGetLocation.onFailed();
                    }
                }
            }
        };
        mLocationClient.setLocationListener(mLocationListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        // Continuous mode with a 3000 ms interval, but the listener stops the client on its first
        // callback, so only the first result of each start is used.
        mLocationOption.setInterval(3000);
        mLocationClient.setLocationOption(mLocationOption);

    }

    private void stopLocating(){
        mLocationClient.stopLocation();
    }

    public void startLocating(){
        if(mOnGetLocation!=null){
            mOnGetLocation.onStart();
        }

        // 10分钟内的定位结果直接复用
        if(null != locatedAMapLocation && System.currentTimeMillis() - last_locate_time<= 10*60*1000){
            Logger.e("locate","上次定位时间 "+ new Date(last_locate_time).toString()+" 未超时");
            if(mOnGetLocation!=null){
                mOnGetLocation.onSuccess(locatedAMapLocation);
            }
        }else {

            mLocationClient.startLocation();
            mHandler.postDelayed(stopLocating,3000);
        }

    }
    OnGetLocation mOnGetLocation;
    public void setOnGetLocation(OnGetLocation onGetLocation){
        this.mOnGetLocation = onGetLocation;
    }


    public AMapLocationListener mLocationListener = null;

    public AMapLocationClient mLocationClient = null;

    /**
     * Stops the client, drops the callback and detaches the listener; a timeout still pending on
     * the Handler later only stops the client again, because the callback is then null.
     */
    public void stopAndClearListener(){
        mLocationClient.stopLocation();
        mOnGetLocation= null;
        mLocationClient.unRegisterLocationListener(mLocationListener);
    }
}

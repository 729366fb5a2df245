/*
 * Shows a single position on an AMap 2D map inside a BaseActivity screen. onCreate reads
 * longitude, latitude and an address label from the Intent, creates the MapView and asks for the
 * location permissions. Only when they are granted does init center the camera and drop a titled
 * marker; otherwise the activity shows a toast and closes. The lifecycle overrides forward each
 * event to the MapView, which needs them to manage its own state.
 */
package com.hk1949.map;

import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;

public class ShowLocationActivity extends BaseActivity {

    double lon;
    double lat;
    String address;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the default when an extra is absent; init treats -1 in either value as missing and
        // then shows the map without moving the camera or adding a marker.
        lon = getIntent().getDoubleExtra("lon",-1);
        lat = getIntent().getDoubleExtra("lat",-1);
        address = getIntent().getStringExtra("loc");
        setContentView(R.layout.activity_choose_location);
        setTitle("位置");
        setLeftImageButtonListener(finishActivity);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before init calls getMap on it.
        mapView.onCreate(savedInstanceState);
        checkPermissionForAndroidM(GetLocationAmap.permissions, new PermissionCallBack() {
            @Override
            public void onSuccess() {
                init();
            }

            @Override
            public void onFailed() {
                ToastFactory.showToast(getActivity(),"您没有获取位置的权限");
                finish();
            }
        });

    }


    private MapView mapView;
    private AMap aMap;

    private void init() {
        // This guard lets repeated init calls reuse the same AMap object.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        if(lon != -1 && lat != -1){
            // Camera over the given point at zoom 16, tilt 30 degrees and bearing 0.
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat,lon),16f,30f,0f)));
            // The title falls back to a fixed label when the address extra is null or empty, and
            // showInfoWindow opens the marker's info window right away.
            aMap.addMarker(new MarkerOptions().position(new LatLng(lat,lon)).icon(BitmapDescriptorFactory .fromResource(R.drawable.arrow_location)).title(TextUtils.isEmpty(address)?"对方位置":address).draggable(true)).showInfoWindow();
        }
    }

    private void setUpMap() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}

package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for the Baidu map SDK's BaiduMap, the map controller of a MapView: keeps the map
 * type, the user's location mark and the map status it is given, and the markers placed on it,
 * each shown in the MapView as its icon (in the order placed) that a user can tap. No map is drawn.
 */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /**
     * Told when a marker is tapped; true when it handled the tap.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MapStatus mapStatus;
    private OnMarkerClickListener onMarkerClickListener;
    private final MapView mapView;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        this.mapStatus = update.status;
    }

    /**
     * Places a marker: its icon after those placed before it; a tap on it reaches the marker-click
     * listener. A marker without a position or an icon is refused, as the map refuses it.
     */
    public Overlay addOverlay(OverlayOptions options) {
        MarkerOptions markerOptions = (MarkerOptions) options;
        if (markerOptions.position == null || markerOptions.icon == null) {
            throw new IllegalArgumentException("a marker needs a position and an icon");
        }
        final Marker marker = new Marker();
        ImageView placeholder = new ImageView(mapView.getContext());
        placeholder.setImageResource(markerOptions.icon.resourceId);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        int size = Math.round(24 * mapView.getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 4, size / 4, size / 4, size / 4);
        mapView.addView(placeholder, params);
        return marker;
    }

    /**
     * Removes the markers placed on the map.
     */
    public void clear() {
        mapView.removeAllViews();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }
}

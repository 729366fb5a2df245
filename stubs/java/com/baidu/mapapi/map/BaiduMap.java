package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's BaiduMap, the map controller of a MapView: keeps the map
 * type, the user's location mark and the map status it is given. Nothing is drawn.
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

    BaiduMap() {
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
     * Removes what was placed on the map.
     */
    public void clear() {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    /**
     * The listener a tap on a marker reaches; this map draws no markers, so a test taps through it.
     */
    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }
}

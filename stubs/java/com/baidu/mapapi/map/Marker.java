package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Marker, a point placed on the map (BaiduMap.addOverlay); a tap on
 * its placeholder hands it to the marker-click listener.
 */
public class Marker extends Overlay {
}

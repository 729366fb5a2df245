package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MarkerOptions: a marker for BaiduMap.addOverlay to place. The
 * stand-in map lays its markers out in order, so nothing is set on it.
 */
public class MarkerOptions extends OverlayOptions {
}

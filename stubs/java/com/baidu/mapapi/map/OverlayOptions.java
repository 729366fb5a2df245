package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay is to place on the map.
 */
public abstract class OverlayOptions {
}

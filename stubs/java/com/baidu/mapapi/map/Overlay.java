package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay: something placed on the map, as BaiduMap.addOverlay answers it.
 */
public abstract class Overlay {
}

package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu search SDK's PoiInfo: a place found, by its uid, and its point.
 */
public class PoiInfo {

    public String uid;
    public LatLng location;
}

package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK's PoiInfo: a place found, by its uid.
 */
public class PoiInfo {

    public String uid;
}

package com.baidu.mapapi.search.poi;

/**
 * Stand-in for the Baidu search SDK's place-detail request, by the place's uid.
 */
public class PoiDetailSearchOption {

    String poiUid;

    public PoiDetailSearchOption poiUid(String poiUid) {
        this.poiUid = poiUid;
        return this;
    }
}

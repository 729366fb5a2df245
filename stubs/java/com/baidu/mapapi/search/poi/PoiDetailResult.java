package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's PoiDetailResult: name, address and position of one place.
 */
public class PoiDetailResult extends SearchResult {

    public String name;
    private final String address;
    private final LatLng location;

    PoiDetailResult(ERRORNO error, String name, String address, LatLng location) {
        super(error);
        this.name = name;
        this.address = address;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }
}

package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu search SDK's PoiResult: the places a search found.
 */
public class PoiResult extends SearchResult {

    private final List<PoiInfo> allPoi;

    PoiResult(ERRORNO error, List<PoiInfo> allPoi) {
        super(error);
        this.allPoi = allPoi;
    }

    public List<PoiInfo> getAllPoi() {
        return new ArrayList<>(allPoi);
    }
}

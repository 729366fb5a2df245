package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's indoor search result; no indoor search is made here.
 */
public class PoiIndoorResult extends SearchResult {

    PoiIndoorResult(ERRORNO error) {
        super(error);
    }
}

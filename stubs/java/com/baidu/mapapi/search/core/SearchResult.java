package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK's SearchResult: the outcome of a search.
 */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error;

    protected SearchResult(ERRORNO error) {
        this.error = error;
    }
}

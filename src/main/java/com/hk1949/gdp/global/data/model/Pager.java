package com.hk1949.gdp.global.data.model;

import java.util.List;

/**
 * One page of a paged query: {"objectList":[...], "totalRecord":n}, where totalRecord counts all
 * matching rows, not only this page's.
 */
public class Pager<T> {

    private List<T> objectList;
    private long totalRecord;

    public List<T> getObjectList() {
        return objectList;
    }

    public void setObjectList(List<T> objectList) {
        this.objectList = objectList;
    }

    public long getTotalRecord() {
        return totalRecord;
    }

    public void setTotalRecord(long totalRecord) {
        this.totalRecord = totalRecord;
    }
}

/*
 * Paging request with the page number, the rows per page and the person whose records are asked
 * for. All three are ints that default to 0, so callers must set pageNo, since 0 is below the
 * first page.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 分页查询参数. Pages start at 1.
 */
public class PageQueryParam extends DataModel {

    private int pageNo;
    private int pageCount;
    private int personIdNo;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }
}

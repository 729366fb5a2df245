package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.bean.CatesExamBean;

/**
 * 检查项目: an exam item as the item list and the item search return it (name, pinyin, id, class
 * from CatesExamBean), also used as the search condition (page, page size, search text).
 */
public class CatesExamCode extends CatesExamBean {

    private int pageNo;
    private int pageCount;
    private String searchName;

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

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }
}

/*
 * Holds request parameters as a mutable bean: paging fields, an application-status code with its
 * description, and a group type with its description, all behind plain getters and setters with no
 * validation.
 */
package com.hk1949.gdp.mine.bean;

import com.hk1949.gdp.global.data.model.DataModel;

public class ModuleRqBean extends DataModel{

    /**
     * Paging starts at page 1 unless set, and the setters accept any int, including zero or
     * negatives.
     */
    private int pageNo = 1;
    private int pageCount = 200;
    /**
     * The status code and its description start out paired, but setting one does not update the
     * other.
     */
    private String appApplyStatusDesc = "好心大夫患者版";
    private String appApplyStatus = "3";
    private String groupType;
    private String groupTypeDesc;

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

    public String getAppApplyStatusDesc() {
        return appApplyStatusDesc;
    }

    public void setAppApplyStatusDesc(String appApplyStatusDesc) {
        this.appApplyStatusDesc = appApplyStatusDesc;
    }

    public String getAppApplyStatus() {
        return appApplyStatus;
    }

    public void setAppApplyStatus(String appApplyStatus) {
        this.appApplyStatus = appApplyStatus;
    }

    public String getGroupTypeDesc() {
        return groupTypeDesc;
    }

    public void setGroupTypeDesc(String groupTypeDesc) {
        this.groupTypeDesc = groupTypeDesc;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }
}

/*
 * Dictionary entry for department pictures that nests into a tree: each node holds a value, a
 * remarks string and a list of child nodes of the same type. childList has no default, so a leaf
 * may return null rather than an empty list.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

/**
 * 科室图片字典项: value is the key, remarks the picture; children have the same shape.
 */
public class ClinicalPic extends DataModel {

    private String value;
    private String remarks;
    private List<ClinicalPic> childList;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<ClinicalPic> getChildList() {
        return childList;
    }

    public void setChildList(List<ClinicalPic> childList) {
        this.childList = childList;
    }
}

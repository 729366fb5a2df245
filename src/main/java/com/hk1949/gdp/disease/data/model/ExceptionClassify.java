package com.hk1949.gdp.disease.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

/**
 * 异常指标分类: a class of abnormal exam indicators with its sub-classes.
 */
public class ExceptionClassify extends DataModel {

    private String classCode;
    private String className;
    private List<ExceptionClassify> childList;

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<ExceptionClassify> getChildList() {
        return childList;
    }

    public void setChildList(List<ExceptionClassify> childList) {
        this.childList = childList;
    }
}

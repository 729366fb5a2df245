/*
 * Sub-category of an exam category and the element type of ExamProjectCategory's child list: a
 * code, a display name and picPath for its icon, all plain strings with no checks.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 检验项目子分类, with its icon.
 */
public class ExamProjectChild extends DataModel {

    private String classCode;
    private String className;
    private String picPath;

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

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }
}

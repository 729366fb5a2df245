/*
 * One exam category with a code, a name and its sub-categories. childList starts as an empty
 * ArrayList, so a new object returns an empty list, but setChildList can replace it with null.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 检验项目分类 with its sub-classes.
 */
public class ExamProjectCategory extends DataModel {

    private String classCode;
    private String className;
    private List<ExamProjectChild> childList = new ArrayList<>();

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

    /**
     * Returns the held list itself, so adding to or removing from it changes this object.
     */
    public List<ExamProjectChild> getChildList() {
        return childList;
    }

    public void setChildList(List<ExamProjectChild> childList) {
        this.childList = childList;
    }
}

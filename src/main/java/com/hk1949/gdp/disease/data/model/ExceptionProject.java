/*
 * Holds one abnormal item as an id number, a class string and a name, each behind a plain getter
 * and setter; anything beyond these three fields comes from DataModel.
 */
package com.hk1949.gdp.disease.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * @ClassName: ExceptionProject
 * @Description: 异常项目
 */
public class ExceptionProject extends DataModel {

    /**
     * Stays 0 until set, as an int cannot be null.
     */
    private int exceptionIdNo;
    private String exceptionClass;
    private String exceptionName;

    public int getExceptionIdNo() {
        return exceptionIdNo;
    }

    public void setExceptionIdNo(int exceptionIdNo) {
        this.exceptionIdNo = exceptionIdNo;
    }

    public String getExceptionClass() {
        return exceptionClass;
    }

    public void setExceptionClass(String exceptionClass) {
        this.exceptionClass = exceptionClass;
    }

    public String getExceptionName() {
        return exceptionName;
    }

    public void setExceptionName(String exceptionName) {
        this.exceptionName = exceptionName;
    }
}

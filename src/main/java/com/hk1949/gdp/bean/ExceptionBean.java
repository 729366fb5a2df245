/*
 * Holds one dictionary entry: an exception name under a physical class, with a pinyin search key,
 * an id and a usage count. It is a plain holder with public fields and matching getters and
 * setters.
 */
package com.hk1949.gdp.bean;

/**
 * 疾病名称字典
 *
 */
public class ExceptionBean {

    public String physicalClass;

    public String physicalExceptionName;
    /**
     * 拼音查询条件
     */
    public String pinyin;

    public int exceptionIdNo;
    /**
     * 权重，常用度
     */
    public int appraiseCount;
    /**
     * 修改日期
     */
    public int modifyDateTime;

    public String getPhysicalClass() {
        return physicalClass;
    }

    public void setPhysicalClass(String physicalClass) {
        this.physicalClass = physicalClass;
    }

    public String getPhysicalExceptionName() {
        return physicalExceptionName;
    }

    public void setPhysicalExceptionName(String physicalExceptionName) {
        this.physicalExceptionName = physicalExceptionName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getExceptionIdNo() {
        return exceptionIdNo;
    }

    public void setExceptionIdNo(int exceptionIdNo) {
        this.exceptionIdNo = exceptionIdNo;
    }

    /**
     * Starts at 0 until set, since there is no constructor.
     */
    public int getAppraiseCount() {
        return appraiseCount;
    }

    public void setAppraiseCount(int appraiseCount) {
        this.appraiseCount = appraiseCount;
    }

    /**
     * Returns an int, so any date value stored here must fit in 32 bits, unlike the long dates
     * used in DoctorBean.
     */
    public int getModifyDateTime() {
        return modifyDateTime;
    }

    public void setModifyDateTime(int modifyDateTime) {
        this.modifyDateTime = modifyDateTime;
    }
}

/*
 * Serializable entry for one physical-exam item: name, pinyin, id, last modification time and
 * class. Every field is public and also has an accessor.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

public class CatesExamBean implements Serializable{
    /**
     * 体格检查名称
     */
    public String physicalName;
    /**
     * 拼音
     */
    public String pinyin;
    /**
     * 体格检查项目id【主键】
     */
    public int physicalIdNo;
    /**
     * 修改时间
     */
    public long modifyDateTime;
    /**
     * physicalClass is a free-form String, and nothing here limits its values.
     */
    public String physicalClass;

    public String getPhysicalClass() {
        return physicalClass;
    }

    public void setPhysicalClass(String physicalClass) {
        this.physicalClass = physicalClass;
    }

    public String getPhysicalName() {
        return physicalName;
    }

    public void setPhysicalName(String physicalName) {
        this.physicalName = physicalName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getPhysicalIdNo() {
        return physicalIdNo;
    }

    public void setPhysicalIdNo(int physicalIdNo) {
        this.physicalIdNo = physicalIdNo;
    }

    /**
     * modifyDateTime is a raw long. This class does not fix its unit or check its range, and it is
     * 0 until set.
     */
    public long getModifyDateTime() {
        return modifyDateTime;
    }

    public void setModifyDateTime(long modifyDateTime) {
        this.modifyDateTime = modifyDateTime;
    }
}

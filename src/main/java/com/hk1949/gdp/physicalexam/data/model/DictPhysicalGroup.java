/*
 * Describes one group of physical items: the group's id, name and code, two item lists, and a
 * record's result, summary and clinical text. Equality and hashing rest only on itemGroupCode.
 * Sets and maps therefore treat two groups with the same code as one, even if their names, ids or
 * results differ. The public hasException flag is left for callers to set.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.bean.DictPhysicalItem;
import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.utils.StringUtil;

import java.util.List;

public class DictPhysicalGroup extends DataModel {
    /**
     * Not part of equals or hashCode, so two groups with equal ids but different codes are
     * distinct.
     */
    private int groupIdNo;
    private String itemGroupName;
    //体检表中的体检项目
    private List<DictPhysicalItem> localItems;
    //预约记录中的定性结果
    private String qualitativeResult;
    //预约记录中的定量结果
    private String quantityResult;
    //预约记录中的小结
    private String summarySign;

    //预约记录中的项目名称
    private String itemName;

    //预约记录中的临床意义名称
    private String clinicalName;

    //预约记录中的临床意义类型
    private String clinicalType;

    /**
     * This is the group's identity, read by equals, hashCode and toString. Change it only before
     * the object is put into a hash-based collection.
     */
    private String itemGroupCode;

    //体检记录中的体检结果
    private List<DictPhysicalItem> resultItems;
    /**
     * Public and mutable, starting false; no method here sets it.
     */
    public boolean hasException = false;

    public int getGroupIdNo() {
        return groupIdNo;
    }

    public void setGroupIdNo(int groupIdNo) {
        this.groupIdNo = groupIdNo;
    }

    public String getItemGroupName() {
        return itemGroupName;
    }

    public void setItemGroupName(String itemGroupName) {
        this.itemGroupName = itemGroupName;
    }

    public List<DictPhysicalItem> getLocalItems() {
        return localItems;
    }

    public void setLocalItems(List<DictPhysicalItem> localItems) {
        this.localItems = localItems;
    }

    public String getQualitativeResult() {
        return qualitativeResult;
    }

    public String getQuantityResult() {
        return quantityResult;
    }

    public void setQuantityResult(String quantityResult) {
        this.quantityResult = quantityResult;
    }

    public void setQualitativeResult(String qualitativeResult) {
        this.qualitativeResult = qualitativeResult;
    }


    public String getSummarySign() {
        return summarySign;
    }

    public void setSummarySign(String summarySign) {
        this.summarySign = summarySign;
    }


    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getClinicalName() {
        return clinicalName;
    }

    public void setClinicalName(String clinicalName) {
        this.clinicalName = clinicalName;
    }

    public String getClinicalType() {
        return clinicalType;
    }

    public void setClinicalType(String clinicalType) {
        this.clinicalType = clinicalType;
    }

    public String getItemGroupCode() {
        return itemGroupCode;
    }

    public void setItemGroupCode(String itemGroupCode) {
        this.itemGroupCode = itemGroupCode;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof DictPhysicalGroup)) {
            return false;
        }
        DictPhysicalGroup target = (DictPhysicalGroup) o;
        return StringUtil.equals(this.itemGroupCode, target.itemGroupCode);
    }

    @Override
    public int hashCode() {
        // Requires itemGroupCode to be set; a null code makes this throw NullPointerException.
        return itemGroupCode.hashCode();
    }

    @Override
    public String toString() {
        // Example: code "A01" with name "Blood" gives "A01:Blood"; a missing value prints as
        // "null".
        return itemGroupCode + ":" + itemGroupName;
    }
}

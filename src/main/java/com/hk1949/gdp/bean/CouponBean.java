/*
 * Serializable record of a bonus and one use of it: ids, name, owner, amounts, spending limits,
 * validity window, status and a new-record flag. All dates and times are kept as Strings and never
 * parsed here, so ordering, comparing or checking validity falls to callers. The money amounts are
 * doubles, and the class checks none of them against one another.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

public class CouponBean implements Serializable {

    //使用记录的状态
    private String currentStatus;
    //使用时间
    private String usedDatetime;
    //最后使用时间
    private String lastUsedDatetime;
    //使用的红包编号
    private int bonusIdNo;
    //使用的用户编号
    private int personIdNo;
    //红包名称
    private String bonusName;
    //创建时间
    private String createDateTime;
    //红包金额
    private double bonusMoney;
    //持有者的名称
    private String personName;
    //余额
    private double bonusResidue;
    //描述
    private String remark;
    //使用限制类型
    private String useBonusType;
    //使用的最小金额
    private double minGoodsAmount;
    //可使用的最大红包金额
    private double usedMaxBonus;

    /**
     * useStartDate and useEndDate are plain Strings, so deciding whether a bonus is currently
     * usable requires parsing them outside this class.
     */
    private String useEndDate;

    private String useStartDate;

    /**
     * For a boolean field named isNewRecord, the JavaBeans accessors isNewRecord()/setNewRecord()
     * describe a property called newRecord. Mappers that work through accessors therefore see
     * newRecord, while those that work through fields see isNewRecord.
     */
    private boolean isNewRecord;


    public String getBonusName() {
        return bonusName;
    }

    public void setBonusName(String bonusName) {
        this.bonusName = bonusName;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getUseBonusType() {
        return useBonusType;
    }

    public void setUseBonusType(String useBonusType) {
        this.useBonusType = useBonusType;
    }


    public int getBonusIdNo() {
        return bonusIdNo;
    }

    public void setBonusIdNo(int bonusIdNo) {
        this.bonusIdNo = bonusIdNo;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(String useEndDate) {
        this.useEndDate = useEndDate;
    }

    public String getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(String useStartDate) {
        this.useStartDate = useStartDate;
    }

    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setNewRecord(boolean newRecord) {
        // The parameter is named newRecord and the field isNewRecord, so no this. qualifier is
        // needed.
        isNewRecord = newRecord;
    }

    public double getMinGoodsAmount() {
        return minGoodsAmount;
    }

    public void setMinGoodsAmount(double minGoodsAmount) {
        this.minGoodsAmount = minGoodsAmount;
    }

    /**
     * usedMaxBonus and minGoodsAmount are not checked against bonusMoney or bonusResidue here. For
     * example, a residue of 5.0 with a usedMaxBonus of 10.0 is accepted as is.
     */
    public double getUsedMaxBonus() {
        return usedMaxBonus;
    }

    public void setUsedMaxBonus(double usedMaxBonus) {
        this.usedMaxBonus = usedMaxBonus;
    }

    /**
     * bonusResidue is a double, so repeated subtraction accumulates rounding. For example, 1.0 -
     * 0.9 gives 0.09999999999999998.
     */
    public double getBonusResidue() {
        return bonusResidue;
    }

    public void setBonusResidue(double bonusResidue) {
        this.bonusResidue = bonusResidue;
    }

    public double getBonusMoney() {
        return bonusMoney;
    }

    public void setBonusMoney(double bonusMoney) {
        this.bonusMoney = bonusMoney;
    }

    public String getUsedDatetime() {
        return usedDatetime;
    }

    public void setUsedDatetime(String usedDatetime) {
        this.usedDatetime = usedDatetime;
    }

    public String getLastUsedDatetime() {
        return lastUsedDatetime;
    }

    public void setLastUsedDatetime(String lastUsedDatetime) {
        this.lastUsedDatetime = lastUsedDatetime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

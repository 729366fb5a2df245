/*
 * Holds one bonus record as parsed from server data by dataParser, together with the code values
 * its string fields carry. The code groups reuse the same digits, such as "1" for a used status, a
 * physical-package use type and an expired availability, so a code is meaningful only when
 * compared against its own field. Availability codes are sent as a query filter; no field here
 * stores them.
 */
package com.hk1949.gdp.wealth.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class Bonus extends DataModel{
    /**
     * Values of currentStatus; the "not used" code is also sent as a filter by BonusRequester.
     */
    public static final String CURRENT_STATUS_NOT_USED = "0";
    public static final String CURRENT_STATUS_USED = "1";
    /**
     * Values of useBonusType.
     */
    public static final String USE_TYPE_PHYSICAL_PACKAGE = "1";
    public static final String USE_TYPE_PRODUCT = "2";
    /**
     * Availability codes; only the "can use" value is referenced, as a request filter.
     */
    public static final String AVALIABLE_OUT_OF_DATE = "1";
    public static final String AVALIABLE_CANNOT_USE_NOW = "2";
    public static final String AVALIABLE_CAN_USE = "3";
    private String bonusTitle;
    private String bonusDetail;
    private int bonusIdNo;
    private String useBonusType;
    private String bonusName;
    /**
     * Monetary amounts are stored as double.
     */
    private double bonusMoney;
    /**
     * Date and time values are kept as the server's strings; nothing here parses or compares them.
     */
    private String createDateTime;
    private String useStartDate;
    private String useEndDate;
    /**
     * Stored as double, like bonusMoney; no check here relates the two.
     */
    private double minGoodsAmount;
    private String remark;
    /**
     * Holds one of the CURRENT_STATUS codes as a string, so compare it with equals rather than by
     * identity.
     */
    private String currentStatus;
    private String personName;
    /**
     * Integer id of the owning person, matching the personIdNo sent in the package query.
     */
    private int personIdNo;

    public String getBonusTitle() {
        return bonusTitle;
    }

    public void setBonusTitle(String bonusTitle) {
        this.bonusTitle = bonusTitle;
    }

    public String getBonusDetail() {
        return bonusDetail;
    }

    public void setBonusDetail(String bonusDetail) {
        this.bonusDetail = bonusDetail;
    }

    public String getUseBonusType() {
        return useBonusType;
    }

    public void setUseBonusType(String useBonusType) {
        this.useBonusType = useBonusType;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public int getBonusIdNo() {
        return bonusIdNo;
    }

    public void setBonusIdNo(int bonusIdNo) {
        this.bonusIdNo = bonusIdNo;
    }

    public String getBonusName() {
        return bonusName;
    }

    public void setBonusName(String bonusName) {
        this.bonusName = bonusName;
    }

    public double getBonusMoney() {
        return bonusMoney;
    }

    public void setBonusMoney(double bonusMoney) {
        this.bonusMoney = bonusMoney;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(String useStartDate) {
        this.useStartDate = useStartDate;
    }

    public String getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(String useEndDate) {
        this.useEndDate = useEndDate;
    }

    public double getMinGoodsAmount() {
        return minGoodsAmount;
    }

    public void setMinGoodsAmount(double minGoodsAmount) {
        this.minGoodsAmount = minGoodsAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

}

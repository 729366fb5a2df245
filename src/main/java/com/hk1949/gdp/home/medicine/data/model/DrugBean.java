/*
 * Describes one drug as a mutable holder of identifying codes, names, packaging text, maker,
 * indication, a view count and two boolean flags. Every accessor passes its field through
 * unchanged except getSpec and getProduceCorporation. Those two give back "" in place of a value
 * StringUtil.isNull flags, so their results can go straight into display text.
 */
package com.hk1949.gdp.home.medicine.data.model;

import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.utils.StringUtil;

public class DrugBean extends DataModel{
    private int drugIdNo;
    private String drugClass;
    private String drugCode;
    private String drugName;
    private String drugPic;
    private String generalName;
    private String pinyin;
    private String spec;
    private String units;
    /**
     * Amount and unit are both Strings, so a dose quantity is carried as text and any arithmetic
     * on it has to parse it first.
     */
    private String drugUseAmount;
    private String drugUseUnit;
    private String produceCorporation;
    private String indication;
    /**
     * Held as a String, not a number, so it cannot be compared or summed without parsing.
     */
    private String viewCount;
    /**
     * Both flags are primitive booleans and start as false, so a drug built without calling their
     * setters reads as false for each.
     */
    private boolean carduovascularSign;
    private boolean commonUseSign;
    private String currentStatus;

    public int getDrugIdNo() {
        return drugIdNo;
    }

    public void setDrugIdNo(int drugIdNo) {
        this.drugIdNo = drugIdNo;
    }

    public String getDrugClass() {
        return drugClass;
    }

    public void setDrugClass(String drugClass) {
        this.drugClass = drugClass;
    }

    public String getDrugCode() {
        return drugCode;
    }

    public void setDrugCode(String drugCode) {
        this.drugCode = drugCode;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getDrugPic() {
        return drugPic;
    }

    public void setDrugPic(String drugPic) {
        this.drugPic = drugPic;
    }

    public String getGeneralName() {
        return generalName;
    }

    public void setGeneralName(String generalName) {
        this.generalName = generalName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSpec() {
        // The substitution happens only on read and the field keeps whatever setSpec stored,
        // unlike MedicineRemindBean's getDrugUseUnit, which writes "" back into its field.
        if(StringUtil.isNull(spec)){
            return "";
        }else {
            return spec;
        }
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getDrugUseAmount() {
        return drugUseAmount;
    }

    public void setDrugUseAmount(String drugUseAmount) {
        this.drugUseAmount = drugUseAmount;
    }

    public String getDrugUseUnit() {
        return drugUseUnit;
    }

    public void setDrugUseUnit(String drugUseUnit) {
        this.drugUseUnit = drugUseUnit;
    }

    public String getProduceCorporation() {
        // Same rule as getSpec: "" whenever StringUtil.isNull flags the maker text, otherwise the
        // stored text unchanged.
        if(StringUtil.isNull(produceCorporation)){
            return "";
        }else{
            return produceCorporation;
        }
    }

    public void setProduceCorporation(String produceCorporation) {
        this.produceCorporation = produceCorporation;
    }

    public String getIndication() {
        return indication;
    }

    public void setIndication(String indication) {
        this.indication = indication;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public boolean isCarduovascularSign() {
        return carduovascularSign;
    }

    public void setCarduovascularSign(boolean carduovascularSign) {
        this.carduovascularSign = carduovascularSign;
    }

    public boolean isCommonUseSign() {
        return commonUseSign;
    }

    public void setCommonUseSign(boolean commonUseSign) {
        this.commonUseSign = commonUseSign;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }
}

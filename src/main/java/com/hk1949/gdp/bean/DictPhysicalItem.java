/*
 * Holds one physical-examination dictionary item together with the result recorded for it: group
 * and item codes, display settings, reference bounds, and either a numeric or a text result.
 * Identity comes only from the group code and item code pair, which equals and hashCode both use.
 * Entries with the same codes but different results or ids therefore count as the same item in
 * sets and maps. A nested ItemDict carries a second showStyle that is kept apart from the outer
 * one.
 */
package com.hk1949.gdp.bean;

import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.utils.StringUtil;

import java.io.Serializable;

/**
 * 检测项目字典
 *
 */
public class DictPhysicalItem implements Serializable {
    /**
     * Separate object with its own showStyle; nothing here copies values between it and this
     * item's fields.
     */
    private ItemDict itemDict;
    /**
     * 项目类别号
     */
    int groupIdNo;
    /**
     * 项目类别编码
     */
    String itemGroupCode;
    /**
     * 项目类别名字
     */
    String itemGroupName;
    /**
     * 项目码
     */
    String itemCode;

    int itemIdNo;
    /**
     * 体检项目名字 舒张压 尿白蛋白
     */
    String itemName;
    /**
     * 项目描述 空腹血糖（FPG）是指禁食8～10小时后所测得的血糖。
     */
    String itemDescrible;
    /**
     * 限制性别：空值为都可以 F为女 M为男
     */
    String limitSex;
    /**
     * 临床分类  当临床分类为：血常规  尿常规 生化 免疫时，他对应的检测项目的显示方式如下： 尿常规  ：  尿白蛋白：负 尿糖：负
     * 血常规   ：血红蛋白
     */
    String clinicalName;
    /**
     * 体检项类别 3 如果项目代码和类别号一样就是项目，否则为附属项目
     */
    String clinicalType;
    /**
     * 单位
     */
    String units;

    /**
     * 结果间的分割符如 医生显示只有两项 同时又在同一个显示框中结果为：阴性 阳性 ，则他们之间通过单位这个字段中，用“；”分割
     */
    String showValueSet;
    /**
     * 显示方式如：YY010表示输入框的显示，它上面的字段表示结果向输入框中自动填充
     */
    String showStyle;

    String exceptionSign;

    /**
     * Kept apart from units; setting one does not change the other.
     */
    private String itemUnit;
    /**
     * 前台选择框选择的是什么下拉菜单，或者输入的类型，只是记录值阴性，阳性等，值由程序员定，前台显示该值时，显示的是resultPromt
     */
    String qualitativeResult;
    /**
     * 定量结果 由于可以是小数所以用double
     */
    private Double quantityResult;

    /**
     * 结果是定量的时候，用reference表示范围 ，itemGroupName-itemName(reference)
     */
    String referenceScope = "";

    /**
     * Starts at -1 rather than 0, and keeps that value until setLocalAutoIdNo is called.
     */
    long localAutoIdNo = -1;

    /**
     * Both bounds are stored as text, not numbers, so comparing them with quantityResult needs a
     * parse by the caller.
     */
    String referenceLower;

    String referenceUpper;

    /**
     * Read through both isResultType and getResultType, which return this same field.
     */
    boolean resultType;

    String resultPrompt;

    String summarySign;

    String serialNo;

    public String getSummarySign() {
        return summarySign;
    }

    public void setSummarySign(String summarySign) {
        this.summarySign = summarySign;
    }

    public String getResultPrompt() {
        return resultPrompt;
    }

    public void setResultPrompt(String resultPrompt) {
        this.resultPrompt = resultPrompt;
    }

    /**
     * Returns "" rather than null for a new item because of the field initializer; calling the
     * setter with null replaces that.
     */
    public String getReferenceScope() {
        return referenceScope;
    }

    public void setReferenceScope(String referenceScope) {
        this.referenceScope = referenceScope;
    }

    public boolean isResultType() {
        return resultType;
    }

    /**
     * May return null, because the field is a boxed Double with no initializer; unboxing it
     * without a check throws NullPointerException.
     */
    public Double getQuantityResult() {
        return quantityResult;
    }

    public void setQuantityResult(Double quantityResult) {
        this.quantityResult = quantityResult;
    }

    public String getQualitativeResult() {
        return qualitativeResult;
    }

    public void setQualitativeResult(String qualitativeResult) {
        this.qualitativeResult = qualitativeResult;
    }

    public String getReferenceLower() {
        return referenceLower;
    }

    public void setReferenceLower(String referenceLower) {
        this.referenceLower = referenceLower;
    }

    public String getReferenceUpper() {
        return referenceUpper;
    }

    public void setReferenceUpper(String referenceUpper) {
        this.referenceUpper = referenceUpper;
    }

    /**
     * Same value as isResultType; both getters exist for the one field.
     */
    public boolean getResultType() {
        return resultType;
    }

    public void setResultType(boolean resultType) {
        this.resultType = resultType;
    }

    public String getExceptionSign() {
        return exceptionSign;
    }

    public void setExceptionSign(String exceptionSign) {
        this.exceptionSign = exceptionSign;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public long getLocalAutoIdNo() {
        return localAutoIdNo;
    }

    public void setLocalAutoIdNo(long localAutoIdNo) {
        this.localAutoIdNo = localAutoIdNo;
    }

    public String getItemGroupName() {
        return itemGroupName;
    }

    public void setItemGroupName(String itemGroupName) {
        this.itemGroupName = itemGroupName;
    }

    public String getClinicalName() {
        return clinicalName;
    }

    public void setClinicalName(String clinicalName) {
        this.clinicalName = clinicalName;
    }

    public String getItemGroupCode() {
        return itemGroupCode;
    }

    public void setItemGroupCode(String itemGroupCode) {
        this.itemGroupCode = itemGroupCode;
    }

    public String getShowValueSet() {
        return showValueSet;
    }

    public void setShowValueSet(String showValueSet) {
        this.showValueSet = showValueSet;
    }

    /**
     * Returns this item's own showStyle, not the one held in itemDict.
     */
    public String getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(String showStyle) {
        this.showStyle = showStyle;
    }

    public String getClinicalType() {
        return clinicalType;
    }

    public void setClinicalType(String clinicalType) {
        this.clinicalType = clinicalType;
    }

    public int getGroupIdNo() {
        return groupIdNo;
    }

    public void setGroupIdNo(int groupIdNo) {
        this.groupIdNo = groupIdNo;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemDescrible() {
        return itemDescrible;
    }

    public void setItemDescrible(String itemDescrible) {
        this.itemDescrible = itemDescrible;
    }

    public int getItemIdNo() {
        return itemIdNo;
    }

    public void setItemIdNo(int itemIdNo) {
        this.itemIdNo = itemIdNo;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getLimitSex() {
        return limitSex;
    }

    public void setLimitSex(String limitSex) {
        this.limitSex = limitSex;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails instanceof and so returns false; subclasses of this type also pass
        // the check.
        if (!(o instanceof DictPhysicalItem)) return false;
        DictPhysicalItem item = (DictPhysicalItem) o;
        // Only the two codes are compared; names, results, ids and itemDict play no part.
        return StringUtil.equals(this.itemGroupCode, item.itemGroupCode) && StringUtil.equals(this.itemCode, item.itemCode);
    }

    @Override
    public int hashCode() {
        // Builds the key from the same two fields equals uses: group "A01" and item "B02" give
        // "A01:B02". A null code becomes the text "null" through string concatenation.
        final String identifier = itemGroupCode + ":" + itemCode;
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        // Example output: group "A01" named "X", item "B02" named "Y", quantity 5.6 and no text
        // result give "A01:X  -  B02:Y  -  (5.6,null)".
        return itemGroupCode + ":" + itemGroupName + "  -  " + itemCode + ":" + itemName + "  -  " + "(" + quantityResult + "," + qualitativeResult + ")";
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public void setItemUnit(String itemUnit) {
        this.itemUnit = itemUnit;
    }

    public ItemDict getItemDict() {
        return itemDict;
    }

    public void setItemDict(ItemDict itemDict) {
        this.itemDict = itemDict;
    }

    /**
     * Extends DataModel and adds a single showStyle field, which is independent of
     * DictPhysicalItem.showStyle.
     */
    public static class ItemDict extends DataModel {

        private String showStyle;

        public String getShowStyle() {
            return showStyle;
        }

        public void setShowStyle(String showStyle) {
            this.showStyle = showStyle;
        }
    }
}

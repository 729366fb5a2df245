/*
 * Plain mutable holder made of getter and setter pairs, with no logic of its own. Unlike
 * BloodFatBean, it keeps its four level signs and resultSign as Strings, and it adds type, sex and
 * a uric acid value.
 */
package com.hk1949.gdp.device.bloodfat.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 判断数据是否异常需要的数据的封装类
 */
public class DataConditionBean extends DataModel {
    /**
     * Free-form strings: nothing here checks their values, and unset ones read as null.
     */
    private String type;
    private String sex;
    /**
     * Stored as an int, so the caller must round or truncate a fractional reading before setting
     * it.
     */
    private int uricAcidValue;
    private String resultSign;
    /**
     * Stored exactly as given. The -1, 0 and 100 markers get no special handling here, unlike in
     * BloodFatBean's UI getters.
     */
    private double cholesterolTotal;    // 总胆固醇
    /**
     * The level signs are Strings here, while BloodFatBean keeps them as ints, so copying values
     * between the two classes needs a conversion.
     */
    private String cholesterolTotalSign;   // 总胆固醇结果级别
    private double triglyceride;// 甘 油 三 酯
    private String triglycerideSign;   // 甘 油 三 酯结果级别
    private double hdl;// 高密度脂蛋白
    private String hdlSign;   // 高密度脂蛋白结果级别
    private double ldl;// 低密度脂蛋白
    private String ldlSign;   // 低密度脂蛋白结果级别

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getUricAcidValue() {
        return uricAcidValue;
    }

    public void setUricAcidValue(int uricAcidValue) {
        this.uricAcidValue = uricAcidValue;
    }

    public String getResultSign() {
        return resultSign;
    }

    public void setResultSign(String resultSign) {
        this.resultSign = resultSign;
    }

    public double getCholesterolTotal() {
        return cholesterolTotal;
    }

    public void setCholesterolTotal(double cholesterolTotal) {
        this.cholesterolTotal = cholesterolTotal;
    }

    public String getCholesterolTotalSign() {
        return cholesterolTotalSign;
    }

    public void setCholesterolTotalSign(String cholesterolTotalSign) {
        this.cholesterolTotalSign = cholesterolTotalSign;
    }

    public double getTriglyceride() {
        return triglyceride;
    }

    public void setTriglyceride(double triglyceride) {
        this.triglyceride = triglyceride;
    }

    public String getTriglycerideSign() {
        return triglycerideSign;
    }

    public void setTriglycerideSign(String triglycerideSign) {
        this.triglycerideSign = triglycerideSign;
    }

    public double getHdl() {
        return hdl;
    }

    public void setHdl(double hdl) {
        this.hdl = hdl;
    }

    public String getHdlSign() {
        return hdlSign;
    }

    public void setHdlSign(String hdlSign) {
        this.hdlSign = hdlSign;
    }

    public double getLdl() {
        return ldl;
    }

    public void setLdl(double ldl) {
        this.ldl = ldl;
    }

    public String getLdlSign() {
        return ldlSign;
    }

    public void setLdlSign(String ldlSign) {
        this.ldlSign = ldlSign;
    }
}

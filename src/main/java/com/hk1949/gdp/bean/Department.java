/*
 * Holds one department as public fields with getter and setter pairs. It is Serializable, so it
 * can be passed between screens as an extra. The tree is flat in the data: a child finds its
 * parent only by matching parentCode against another department's deptCode.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 科室. codeLevel 1 is a top-level department, whose children carry its code as parentCode.
 */
public class Department implements Serializable {
    private static final long serialVersionUID = 1L;

    public String deptCode;
    public String deptName;
    public String parentCode;
    /**
     * This is an int, so it reads 0 when the data never sets it. 0 counts as neither the top level
     * nor a child level.
     */
    public int codeLevel;
    /**
     * 疾病分类标志
     */
    public String diseaseClassSign;
    /**
     * Also 0 when unset, so 0 cannot tell an empty department from a missing count.
     */
    public int doctorNumber;

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public int getCodeLevel() {
        return codeLevel;
    }

    public void setCodeLevel(int codeLevel) {
        this.codeLevel = codeLevel;
    }

    public String getDiseaseClassSign() {
        return diseaseClassSign;
    }

    public void setDiseaseClassSign(String diseaseClassSign) {
        this.diseaseClassSign = diseaseClassSign;
    }

    public int getDoctorNumber() {
        return doctorNumber;
    }

    public void setDoctorNumber(int doctorNumber) {
        this.doctorNumber = doctorNumber;
    }
}

/*
 * Holds a body part's code, name and serialNo as public fields with setters but no getters. It is
 * Serializable, so it can go into an extra.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 身体部位
 */
public class BodyBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String partCode;
    public String partName;
    public int serialNo;

    public void setPartCode(String partCode) {
        this.partCode = partCode;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }
}

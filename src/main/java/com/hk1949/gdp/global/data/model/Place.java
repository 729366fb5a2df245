package com.hk1949.gdp.global.data.model;

/**
 * 地区查询条件: the province and city a query is limited to, and whether only places offering
 * physical exams are wanted. Sent as the "location" of PhysicalPackageQueryParam.
 */
public class Place extends DataModel {

    private String provinceCode;
    private String cityCode;
    private boolean physicalServiceSign;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public boolean isPhysicalServiceSign() {
        return physicalServiceSign;
    }

    public void setPhysicalServiceSign(boolean physicalServiceSign) {
        this.physicalServiceSign = physicalServiceSign;
    }
}

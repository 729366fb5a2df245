/*
 * Holds one province's code, display name and its list of City entries, filled from a server
 * reply.
 */
package com.hk1949.gdp.global.data.model;

import com.hk1949.gdp.bean.City;

import java.util.List;

/**
 * 省份: a province with its cities, as returned by the province/city/county query.
 */
public class Province extends DataModel {

    private String provinceCode;
    private String provinceName;
    /**
     * Stays null until set, so callers should check it before iterating.
     */
    private List<City> citys;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public List<City> getCitys() {
        return citys;
    }

    public void setCitys(List<City> citys) {
        this.citys = citys;
    }
}

package com.hk1949.gdp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 城市: a city with its counties. province holds the code of the province it belongs to.
 * Cities sort by cityCode, i.e. in administrative-division order, which keeps the cities of one
 * province together; a city without a code sorts last.
 */
public class City implements Serializable, Comparable<City> {
    private static final long serialVersionUID = 1L;

    public String cityCode;
    public String cityName;
    public String province;
    public List<County> countys;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<County> getCountys() {
        return countys;
    }

    public void setCountys(List<County> countys) {
        this.countys = countys;
    }

    @Override
    public int compareTo(City another) {
        if (cityCode == null) {
            return another.cityCode == null ? 0 : 1;
        }
        if (another.cityCode == null) {
            return -1;
        }
        return cityCode.compareTo(another.cityCode);
    }
}

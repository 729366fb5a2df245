/*
 * Serializable holder for the current city's province code, city code and display name, read and
 * written only through plain accessors.
 */
package com.hk1949.gdp.global.data.model;

/**
 * 当前位置: the city the user is in (or picked), kept in memory and in a file by
 * GlobalConfigRequester.
 */
public class HKLocation extends DataModel {

    /**
     * A fixed serial version keeps Java serialization of this class matching across builds while
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String provinceCode;
    private String cityCode;
    private String cityName;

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

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * Lists all three fields, with unset ones printed as the text null, which makes it usable in
     * log lines.
     */
    @Override
    public String toString() {
        return "HKLocation{" +
                "provinceCode='" + provinceCode + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", cityName='" + cityName + '\'' +
                '}';
    }
}

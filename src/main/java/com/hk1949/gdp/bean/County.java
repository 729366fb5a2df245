/*
 * Holds one county's code and name, and its city as a code rather than a City object. Each is a
 * public field with a getter and a setter. It is Serializable, so it can be passed as an extra.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 区县. city holds the code of the city it belongs to.
 */
public class County implements Serializable {
    private static final long serialVersionUID = 1L;

    public String countyCode;
    public String countyName;
    public String city;

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}

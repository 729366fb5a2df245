/*
 * Holds one delivery address as public fields with getters only. Any code that fills it writes the
 * fields directly. It is Serializable, so it can be put into an Intent or Bundle extra.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 收货地址: one delivery address of the user. id is the server's addressIdNo as text.
 */
public class AddressEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    /**
     * 收货人
     */
    public String name;
    public String phone;
    public String province;
    public String city;
    /**
     * Together with province and city, this gives the region part of the address; address holds
     * the street part.
     */
    public String county;
    /**
     * 街道地址
     */
    public String address;
    public String zipcode;
    /**
     * 是否为默认地址
     */
    public boolean defaultSign;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Defaults to false when the data never sets it.
     */
    public boolean isDefaultSign() {
        return defaultSign;
    }
}

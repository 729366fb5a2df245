package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 自提点: name and street address of a pick-up place.
 */
public class PickUpLocationBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String positionName;
    public String streetAddress;

    public String getPositionName() {
        return positionName;
    }

    public String getStreetAddress() {
        return streetAddress;
    }
}

package com.hk1949.gdp.device.uricacid.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * The person's uric acid reference range (µmol/L) from uricAcid/queryUaRefVal.
 */
public class UaRangeBean extends DataModel {
    private int minValue;
    private int maxValue;

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}

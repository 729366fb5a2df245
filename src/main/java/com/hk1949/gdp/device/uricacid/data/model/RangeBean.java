/*
 * Pairs a measure day range number with its display text. The constructor requires both, and
 * setters allow later change. Nothing ties the number to the text, so keeping them consistent is
 * left to the caller.
 */
package com.hk1949.gdp.device.uricacid.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class RangeBean extends DataModel {

    private int measureDayRange;
    private String measureDayRangeDesc;

    /**
     * Declaring this constructor removes the implicit no-argument one.
     */
    public RangeBean(int measureDayRange, String measureDayRangeDesc) {
        this.measureDayRange = measureDayRange;
        this.measureDayRangeDesc = measureDayRangeDesc;
    }

    public int getMeasureDayRange() {
        return measureDayRange;
    }

    public void setMeasureDayRange(int measureDayRange) {
        this.measureDayRange = measureDayRange;
    }

    public String getMeasureDayRangeDesc() {
        return measureDayRangeDesc;
    }

    public void setMeasureDayRangeDesc(String measureDayRangeDesc) {
        this.measureDayRangeDesc = measureDayRangeDesc;
    }
}

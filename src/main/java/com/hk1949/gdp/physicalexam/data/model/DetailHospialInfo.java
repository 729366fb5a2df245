/*
 * Pairs an int drawable resource id with a hospital text string; both fields are set and read
 * directly, with no checks.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class DetailHospialInfo  extends DataModel{
    /**
     * Stays 0 until it is set.
     */
    private int drawableId;

    private String hospitalContent;

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getHospitalContent() {
        return hospitalContent;
    }

    public void setHospitalContent(String hospitalContent) {
        this.hospitalContent = hospitalContent;
    }
}

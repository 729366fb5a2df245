/*
 * Holds a body part for the symptom self-check: its code, its name and two picture references.
 * Each is a public field with a getter and a setter. It is Serializable, so it can be passed as an
 * Intent or Bundle extra.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 症状自查的身体部位, with its picture and the picture shown while it is selected.
 */
public class BodyItemBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String partCode;
    public String partName;
    public String partPic;
    /**
     * The selected-state counterpart of partPic; both are plain strings handed to whatever shows
     * the picture.
     */
    public String partPicShadow;

    public String getPartCode() {
        return partCode;
    }

    public void setPartCode(String partCode) {
        this.partCode = partCode;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPartPic() {
        return partPic;
    }

    public void setPartPic(String partPic) {
        this.partPic = partPic;
    }

    public String getPartPicShadow() {
        return partPicShadow;
    }

    public void setPartPicShadow(String partPicShadow) {
        this.partPicShadow = partPicShadow;
    }
}

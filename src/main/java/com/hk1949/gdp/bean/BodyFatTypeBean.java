/*
 * Holds a name and two int resource ids, drawableResId and selectDrawableResId, with public fields
 * plus accessors. Any id that is never set stays 0.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

public class BodyFatTypeBean implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * An unset id is 0, which callers must tell apart from a real resource id themselves.
     */
    public int drawableResId;
    public int getDrawableResId() {
        return drawableResId;
    }
    public void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }
    public String ivName;
    public String getIvName() {
        return ivName;
    }
    public void setIvName(String ivName) {
        this.ivName = ivName;
    }
    public int selectDrawableResId;
    public int getSelectDrawableResId() {
        return selectDrawableResId;
    }
    public void setSelectDrawableResId(int selectDrawableResId) {
        this.selectDrawableResId = selectDrawableResId;
    }

}

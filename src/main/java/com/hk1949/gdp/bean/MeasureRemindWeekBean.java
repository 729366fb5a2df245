/*
 * Represents one weekday choice for a reminder: a display name, an int value and a checked flag.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

public class MeasureRemindWeekBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String weekName;
    /**
     * Starts true, so a new day counts as checked until setChecked(false) is called; the bean
     * property is therefore named checked.
     */
    private boolean isChecked = true;
    private int weekValue;

    public String getWeekName() {
        return weekName;
    }

    public void setWeekName(String weekName) {
        this.weekName = weekName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public int getWeekValue() {
        return weekValue;
    }

    public void setWeekValue(int weekValue) {
        this.weekValue = weekValue;
    }

}

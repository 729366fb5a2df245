/*
 * Serializable record of one alarm with its id, owning user id and on/off value. The fields are
 * public, so the accessors are optional.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

public class AlarmBean implements Serializable {
    /**
     * 序列号
     */
    private static final long serialVersionUID = 1L;
    /**
     * 主键id<br/>
     * 对应JSON属性名: <code>alarmId</code><br/>
     */
    public int alarmId;
    /**
     * 闹钟所属用户编号<br/>
     * 对应JSON属性名: <code>alarmMedicId</code><br/>
     */
    public int alarmMedicId;

    /**
     * 闹钟开启情况<br/>
     * 对应JSON属性名: <code>enable</code><br/>
     */
    public int enable;

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public int getAlarmMedicId() {
        return alarmMedicId;
    }

    public void setAlarmMedicId(int alarmMedicId) {
        this.alarmMedicId = alarmMedicId;
    }

    /**
     * enable is an int rather than a boolean. It is 0 until set, and this class gives no meaning
     * to particular values.
     */
    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}

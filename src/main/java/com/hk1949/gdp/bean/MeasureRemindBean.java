/*
 * Holds one measurement reminder: id, time string, text, state, name, cycle, owner id, a selection
 * flag and an hour and minus pair. A new instance starts with remindIdNo -1, remindState 1, hour
 * 8, minus 0 and selected false. clone gives an independent copy by writing the object through
 * Java serialization and reading it back.
 */
package com.hk1949.gdp.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MeasureRemindBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public String remindTime;
    public int remindIdNo;
    public String remindText;
    public int remindState;
    public String remindName;
    public boolean selected = false;
    /**
     * hour and minus are kept apart from remindTime; no code in this class derives one from the
     * other or keeps them in step.
     */
    public int hour = 8;
    public int minus = 0;
    public String remindCycle;
    public int personId;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinus() {
        return minus;
    }

    public void setMinus(int minus) {
        this.minus = minus;
    }

    /**
     * Runs after the field initialisers, so the -1 id and state 1 replace the int default of 0,
     * while hour, minus and selected keep their initialised values.
     */
    public MeasureRemindBean() {
        this.remindIdNo = -1;
        this.remindState = 1;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public int getRemindIdNo() {
        return remindIdNo;
    }

    public void setRemindIdNo(int remindIdNo) {
        this.remindIdNo = remindIdNo;
    }

    public String getRemindText() {
        return remindText;
    }

    public void setRemindText(String remindText) {
        this.remindText = remindText;
    }

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }

    public String getRemindName() {
        return remindName;
    }

    public void setRemindName(String remindName) {
        this.remindName = remindName;
    }

    public String getRemindCycle() {
        return remindCycle;
    }

    public void setRemindCycle(String remindCycle) {
        this.remindCycle = remindCycle;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    // 复制对象
    @Override
    public MeasureRemindBean clone() {
        // Serialization copies every field into a new object, and since all fields here are
        // primitives or Strings, the copy shares no mutable state with this one. Object.clone is
        // never called, so the class does not need Cloneable.
        MeasureRemindBean measureRemindBean = null;
        ByteArrayOutputStream baos = null;
        ObjectOutputStream out = null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            baos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(baos);
            out.writeObject(this);
            bais = new ByteArrayInputStream(baos.toByteArray());
            ois = new ObjectInputStream(bais);
            measureRemindBean = (MeasureRemindBean) ois.readObject();
        } catch (IOException e) {
            // Checked stream failures are rethrown unchecked, so callers of clone need no try
            // block but must expect a RuntimeException with the cause attached.
            throw new RuntimeException("Clone Object failed in IO.", e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class not found.", e);
        } finally {
            // An IOException from close is ignored, leaving the copy already read, or the
            // exception already thrown, unchanged.
            try {
                if (out != null)
                    out.close();
                if (ois != null)
                    ois.close();
            } catch (IOException e) {

            }
        }

        return measureRemindBean;
    }

}

/*
 * Holds one medicine reminder: time string, medicine id, name, amount, cycle and unit, text,
 * state, owner id, a selection flag and an hour and minus pair. New instances start with medicIdNo
 * -1, remindState 1, hour 8, minus 0 and selected false. clone returns a separate copy made by a
 * round trip through Java serialization.
 */
package com.hk1949.gdp.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MedicRemindBean implements Serializable {

    private static final long serialVersionUID = 1L;
    public String remindTime;
    public int medicIdNo;
    public String medicName;
    public String medicNum;
    public String medicCycle;
    public String medicUnite;
    public String remindText;
    public int remindState;
    public boolean selected = false;
    /**
     * hour and minus sit beside remindTime with no code here deriving one from the other, so
     * callers must update both together.
     */
    public int hour = 8;
    public int minus = 0;
    public int personId;

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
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
     * The field initialisers run first, then this body overrides medicIdNo and remindState, which
     * would otherwise be 0.
     */
    public MedicRemindBean() {
        this.medicIdNo = -1;
        this.remindState = 1;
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

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public int getMedicIdNo() {
        return medicIdNo;
    }

    public void setMedicIdNo(int medicIdNo) {
        this.medicIdNo = medicIdNo;
    }

    public String getMedicName() {
        return medicName;
    }

    public void setMedicName(String medicName) {
        this.medicName = medicName;
    }

    public String getMedicNum() {
        return medicNum;
    }

    public void setMedicNum(String medicNum) {
        this.medicNum = medicNum;
    }

    public String getMedicCycle() {
        return medicCycle;
    }

    public void setMedicCycle(String medicCycle) {
        this.medicCycle = medicCycle;
    }

    public String getMedicUnite() {
        return medicUnite;
    }

    public void setMedicUnite(String medicUnite) {
        this.medicUnite = medicUnite;
    }

    // 复制对象
    @Override
    public MedicRemindBean clone() {
        // Writing this object to an in-memory stream and reading it back yields a new object with
        // equal field values; every field is a primitive or String, so nothing mutable is shared.
        // The copy does not go through Object.clone, so Cloneable is not needed.
        MedicRemindBean medicRemindBean = null;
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
            medicRemindBean = (MedicRemindBean) ois.readObject();
        } catch (IOException e) {
            // IOException and ClassNotFoundException surface as RuntimeException with the cause
            // kept.
            throw new RuntimeException("Clone Object failed in IO.", e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class not found.", e);
        } finally {
            // An IOException from close is ignored, leaving the returned copy, or the exception
            // already thrown, unchanged.
            try {
                if (out != null)
                    out.close();
                if (ois != null)
                    ois.close();
            } catch (IOException e) {
            }
        }

        return medicRemindBean;
    }

}

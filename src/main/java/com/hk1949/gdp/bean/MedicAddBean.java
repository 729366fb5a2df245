/*
 * Holds the medicine name, amount and usage unit entered for one medicine, as private fields
 * behind plain accessors.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

public class MedicAddBean  implements Serializable {
    private static final long  serialVersionUID = 1L;
    private String                 medicName;
    private String                 medicNum;
    private String                 drugUseUnit;

    public String getMedicName() {
        return medicName;
    }

    public void setMedicName(String medicName) {
        this.medicName = medicName;
    }

    /**
     * The amount is kept as a String, so no number format is checked or parsed here.
     */
    public String getMedicNum() {
        return medicNum;
    }

    public void setMedicNum(String medicNum) {
        this.medicNum = medicNum;
    }

    public String getDrugUseUnit() {
        return drugUseUnit;
    }

    public void setDrugUseUnit(String drugUseUnit) {
        this.drugUseUnit = drugUseUnit;
    }
}

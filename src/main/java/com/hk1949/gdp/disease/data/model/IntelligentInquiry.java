/*
 * Holds one symptom entry for the intelligent consultation: an id, a suitable-people code, a class
 * code, a name, an update timestamp string and an admin flag, each behind a plain getter and
 * setter. Being Serializable with only primitive and String fields, it can be placed in an Intent
 * extra or Bundle as is.
 */
package com.hk1949.gdp.disease.data.model;

import java.io.Serializable;

/**
 * @ClassName: IntelligentInquiry
 * @Description: 智能问诊
 */
public class IntelligentInquiry implements Serializable {

    private int symptomId;
    private int suitablePeople;
    private int symptomClass;
    private String symptomName;
    /**
     * Kept as raw text; nothing here parses or checks the timestamp.
     */
    private String updateDatetime;
    private boolean adminSys;

    public int getSymptomId() {
        return symptomId;
    }

    public void setSymptomId(int symptomId) {
        this.symptomId = symptomId;
    }

    public int getSuitablePeople() {
        return suitablePeople;
    }

    public void setSuitablePeople(int suitablePeople) {
        this.suitablePeople = suitablePeople;
    }

    public int getSymptomClass() {
        return symptomClass;
    }

    public void setSymptomClass(int symptomClass) {
        this.symptomClass = symptomClass;
    }

    public String getSymptomName() {
        return symptomName;
    }

    public void setSymptomName(String symptomName) {
        this.symptomName = symptomName;
    }

    public String getUpdateDatetime() {
        return updateDatetime;
    }

    public void setUpdateDatetime(String updateDatetime) {
        this.updateDatetime = updateDatetime;
    }

    public boolean isAdminSys() {
        return adminSys;
    }

    public void setAdminSys(boolean adminSys) {
        this.adminSys = adminSys;
    }
}

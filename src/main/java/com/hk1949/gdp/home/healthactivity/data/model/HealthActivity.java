/*
 * Data model for one health activity as parsed from the activity-list reply, pairing the
 * activity's ActivityInfo with the PersonActivityRegister records attached to it; its getters and
 * setters only hold the two fields.
 */
package com.hk1949.gdp.home.healthactivity.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

/**
 * Describe: 保健活动
 */
public class HealthActivity extends DataModel{
    private ActivityInfo activityInfo;
    private List<PersonActivityRegister> personActivityRegisters;

    public ActivityInfo getActivityInfo() {
        return activityInfo;
    }

    public void setActivityInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }

    public List<PersonActivityRegister> getPersonActivityRegisters() {
        return personActivityRegisters;
    }

    public void setPersonActivityRegisters(List<PersonActivityRegister> personActivityRegisters) {
        this.personActivityRegisters = personActivityRegisters;
    }
}

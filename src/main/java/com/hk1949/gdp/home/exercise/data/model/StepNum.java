/*
 * Data model for one step-count record sent to and received from the server, with plain getters
 * and setters over its fields and no validation.
 */
package com.hk1949.gdp.home.exercise.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * StepNumRequester serializes instances when saving and rebuilds one from the response's data
 * field on success.
 */
public class StepNum extends DataModel {

    private int dataSources;//数据来源
    private int personIdNo;//用户ID
    private String modifyPerson;//修改人
    private int movementIdNo;//运动流水号
    private String movementDatetime;//运动时间
    /**
     * The activity fills only this and the person ID before saving, so the other fields keep their
     * defaults of 0 or null.
     */
    private int stepNumbers;//步数

    public int getStepNumbers() {
        return stepNumbers;
    }

    public void setStepNumbers(int stepNumbers) {
        this.stepNumbers = stepNumbers;
    }

    public int getDataSources() {
        return dataSources;
    }

    public void setDataSources(int dataSources) {
        this.dataSources = dataSources;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getModifyPerson() {
        return modifyPerson;
    }

    public void setModifyPerson(String modifyPerson) {
        this.modifyPerson = modifyPerson;
    }

    public int getMovementIdNo() {
        return movementIdNo;
    }

    public void setMovementIdNo(int movementIdNo) {
        this.movementIdNo = movementIdNo;
    }

    public String getMovementDatetime() {
        return movementDatetime;
    }

    public void setMovementDatetime(String movementDatetime) {
        this.movementDatetime = movementDatetime;
    }
}

/*
 * Holds a person's points balance as parsed from the data field of the balance query.
 * MyIntegralActivity reads pointsValue to show the total.
 */
package com.hk1949.gdp.mine.integral.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class Point extends DataModel {

    private int personIdNo;
    private int pointsValue;
    private String pointsStatus;

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public int getPointsValue() {
        return pointsValue;
    }

    public void setPointsValue(int pointsValue) {
        this.pointsValue = pointsValue;
    }

    public String getPointsStatus() {
        return pointsStatus;
    }

    public void setPointsStatus(String pointsStatus) {
        this.pointsStatus = pointsStatus;
    }
}

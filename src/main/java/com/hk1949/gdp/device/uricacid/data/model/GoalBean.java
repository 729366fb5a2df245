/*
 * Holds one person's goal values as a plain data holder on DataModel, with a getter and setter per
 * field and no logic except the device type default. The weight, bmi, body-composition, sbp, dbp,
 * bpMargin, pulse and bs goals are typed Object, so a reader must check and cast the runtime type
 * before use. The ua goal is an int and the lipid goals are doubles, so those read as zero when
 * never set. getDeviceType is the one accessor that does not return its field as stored: an unset
 * deviceType reads back as 0 rather than null.
 */
package com.hk1949.gdp.device.uricacid.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class GoalBean extends DataModel {

    /**
     * Primitive ids, so a record that never had them set reads 0 rather than null.
     */
    private int goalIdNo;
    private int personIdNo;
    /**
     * Typed Object: the field holds whatever the caller or a deserializer put here, possibly null,
     * a number or a string, and nothing in this class narrows it.
     */
    private Object weightGoal;
    private Object bmiGoal;
    private Object fatPrecentageGoal;
    private Object basicMetabolismGoal;
    private Object moisturePrecentageGoal;
    private Object muscleWeightGoal;
    private Object skeletonWeightGoal;
    private Object sbpGoal;
    private Object dbpGoal;
    private Object bpMarginGoal;
    private Object pulseGoal;
    private Object bsEmptyGoal;
    private Object bsBeforeGoal;
    private Object bsAfterGoal;
    private Object bsBeforeSleepGoal;
    /**
     * Unlike the Object goals above, uaGoal is a primitive int, so an absent goal cannot be told
     * apart from a goal of 0.
     */
    private int uaGoal;
    /**
     * Lipid goals are doubles and, like uaGoal, default to 0.0 when unset.
     */
    private double cholesterolTotalGoal;
    private double triglycerideGoal;
    private double hdlGoal;
    private double ldlGoal;
    /**
     * Boxed Integer so it can stay null; getDeviceType maps that null to 0 on the way out.
     */
    private Integer deviceType;

    public int getGoalIdNo() {
        return goalIdNo;
    }

    public void setGoalIdNo(int goalIdNo) {
        this.goalIdNo = goalIdNo;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public Object getWeightGoal() {
        return weightGoal;
    }

    /**
     * Stores the reference as given, with no type or range check; the same holds for every Object
     * setter below.
     */
    public void setWeightGoal(Object weightGoal) {
        this.weightGoal = weightGoal;
    }

    public Object getBmiGoal() {
        return bmiGoal;
    }

    public void setBmiGoal(Object bmiGoal) {
        this.bmiGoal = bmiGoal;
    }

    public Object getFatPrecentageGoal() {
        return fatPrecentageGoal;
    }

    public void setFatPrecentageGoal(Object fatPrecentageGoal) {
        this.fatPrecentageGoal = fatPrecentageGoal;
    }

    public Object getBasicMetabolismGoal() {
        return basicMetabolismGoal;
    }

    public void setBasicMetabolismGoal(Object basicMetabolismGoal) {
        this.basicMetabolismGoal = basicMetabolismGoal;
    }

    public Object getMoisturePrecentageGoal() {
        return moisturePrecentageGoal;
    }

    public void setMoisturePrecentageGoal(Object moisturePrecentageGoal) {
        this.moisturePrecentageGoal = moisturePrecentageGoal;
    }

    public Object getMuscleWeightGoal() {
        return muscleWeightGoal;
    }

    public void setMuscleWeightGoal(Object muscleWeightGoal) {
        this.muscleWeightGoal = muscleWeightGoal;
    }

    public Object getSkeletonWeightGoal() {
        return skeletonWeightGoal;
    }

    public void setSkeletonWeightGoal(Object skeletonWeightGoal) {
        this.skeletonWeightGoal = skeletonWeightGoal;
    }

    public Object getSbpGoal() {
        return sbpGoal;
    }

    public void setSbpGoal(Object sbpGoal) {
        this.sbpGoal = sbpGoal;
    }

    public Object getDbpGoal() {
        return dbpGoal;
    }

    public void setDbpGoal(Object dbpGoal) {
        this.dbpGoal = dbpGoal;
    }

    public Object getBpMarginGoal() {
        return bpMarginGoal;
    }

    public void setBpMarginGoal(Object bpMarginGoal) {
        this.bpMarginGoal = bpMarginGoal;
    }

    public Object getPulseGoal() {
        return pulseGoal;
    }

    public void setPulseGoal(Object pulseGoal) {
        this.pulseGoal = pulseGoal;
    }

    public Object getBsEmptyGoal() {
        return bsEmptyGoal;
    }

    public void setBsEmptyGoal(Object bsEmptyGoal) {
        this.bsEmptyGoal = bsEmptyGoal;
    }

    public Object getBsBeforeGoal() {
        return bsBeforeGoal;
    }

    public void setBsBeforeGoal(Object bsBeforeGoal) {
        this.bsBeforeGoal = bsBeforeGoal;
    }

    public Object getBsAfterGoal() {
        return bsAfterGoal;
    }

    public void setBsAfterGoal(Object bsAfterGoal) {
        this.bsAfterGoal = bsAfterGoal;
    }

    public Object getBsBeforeSleepGoal() {
        return bsBeforeSleepGoal;
    }

    public void setBsBeforeSleepGoal(Object bsBeforeSleepGoal) {
        this.bsBeforeSleepGoal = bsBeforeSleepGoal;
    }

    public int getUaGoal() {
        return uaGoal;
    }

    public void setUaGoal(int uaGoal) {
        this.uaGoal = uaGoal;
    }

    public double getCholesterolTotalGoal() {
        return cholesterolTotalGoal;
    }

    public void setCholesterolTotalGoal(double cholesterolTotalGoal) {
        this.cholesterolTotalGoal = cholesterolTotalGoal;
    }

    public double getTriglycerideGoal() {
        return triglycerideGoal;
    }

    public void setTriglycerideGoal(double triglycerideGoal) {
        this.triglycerideGoal = triglycerideGoal;
    }

    public double getHdlGoal() {
        return hdlGoal;
    }

    public void setHdlGoal(double hdlGoal) {
        this.hdlGoal = hdlGoal;
    }

    public double getLdlGoal() {
        return ldlGoal;
    }

    public void setLdlGoal(double ldlGoal) {
        this.ldlGoal = ldlGoal;
    }

    /**
     * Returns 0 for an unset type so callers never unbox a null, which also means a stored 0 and
     * an unset field read the same.
     */
    public Integer getDeviceType() {
        if(deviceType == null){
            return 0;
        }
        return deviceType;
    }

    /**
     * Accepts null; the field then stays null and only the getter hides it as 0.
     */
    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }
}

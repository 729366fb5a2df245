/*
 * Holds one body-composition measurement for one person: weight, height, BMI index, fat, water,
 * muscle and bone figures, basal metabolism, body age, a free-text note, a measurement condition
 * and a server key. Every field is reached through a plain getter and setter pair, so no value is
 * checked or derived here. Instances order themselves by measurement time only, which lets a list
 * of them be sorted chronologically.
 */
package com.hk1949.gdp.device.bmi.data.model;

import com.hk1949.gdp.device.data.model.LightDeviceData;

public class BMI extends LightDeviceData implements Comparable<BMI> {
    /**
     * Fixed serialization version, so serialized instances stay readable as long as this value is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
    private double weight;    // 体重
    private double height;    // 身高
    private double bmi;       // BMI指数
    private int personIdNo;   // 用户ID
    /**
     * Starts as an empty string rather than null, so code that reads the note before any setter
     * runs gets empty text.
     */
    private String symptom=""; //备注
    private double fatPrecentage;   // 脂肪率
    private double basicMetabolism; // 基础代谢率
    private double moisturePrecentage;   // 水分百分比
    private double muscleWeight; // 肌肉百分比
    private double skeletonWeight;   // 骨量

    private int measureCondition; // 测量状态

    /**
     * Epoch milliseconds; this is the only field compareTo looks at.
     */
    private long measureDatetime;  // 测量日期 time in millis

    /**
     * Boxed, so it stays null until set; AddBFDataActivity fills it from the data field of the
     * save response.
     */
    private Integer bsIdNo;  // 主键ID
    private int bodyAge;    // 体年龄


    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public double getFatPrecentage() {
        return fatPrecentage;
    }

    public void setFatPrecentage(double fatPrecentage) {
        this.fatPrecentage = fatPrecentage;
    }

    public double getBasicMetabolism() {
        return basicMetabolism;
    }

    public void setBasicMetabolism(double basicMetabolism) {
        this.basicMetabolism = basicMetabolism;
    }

    public double getMoisturePrecentage() {
        return moisturePrecentage;
    }

    public void setMoisturePrecentage(double moisturePrecentage) {
        this.moisturePrecentage = moisturePrecentage;
    }

    public double getMuscleWeight() {
        return muscleWeight;
    }

    public void setMuscleWeight(double muscleWeight) {
        this.muscleWeight = muscleWeight;
    }

    public double getSkeletonWeight() {
        return skeletonWeight;
    }

    public void setSkeletonWeight(double skeletonWeight) {
        this.skeletonWeight = skeletonWeight;
    }

    public int getMeasureCondition() {
        return measureCondition;
    }

    public void setMeasureCondition(int measureCondition) {
        this.measureCondition = measureCondition;
    }

    public long getMeasureDatetime() {
        return measureDatetime;
    }

    public void setMeasureDatetime(long measureDatetime) {
        this.measureDatetime = measureDatetime;
    }

    public Integer getBsIdNo() {
        return bsIdNo;
    }

    public void setBsIdNo(Integer bsIdNo) {
        this.bsIdNo = bsIdNo;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }


    /**
     * Orders ascending by measureDatetime and returns only -1, 0 or 1. For example, a record at
     * 1000 ms compared with one at 2000 ms gives -1, and the reverse comparison gives 1. Comparing
     * the values directly, rather than subtracting them, keeps a large long difference from
     * overflowing an int. All other fields are ignored, so two records taken at the same instant
     * compare as 0. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(BMI another) {
        return getMeasureDatetime() > another.getMeasureDatetime() ? 1 : (getMeasureDatetime() == another.getMeasureDatetime() ? 0 : -1);
    }


    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }
}

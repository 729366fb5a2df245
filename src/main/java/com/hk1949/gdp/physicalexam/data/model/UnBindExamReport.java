/*
 * One exam report not yet bound to the user, with the person, sex, hospital, company and exam
 * time, plus the relation the user picks before binding. visitIdNo is an int here while
 * ReportBinder holds it as a String, so building a bind request needs a conversion.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.familymember.data.model.Relation;
import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 未绑定的体检报告 found for the user's phone number. relation is chosen by the user before
 * binding; physicalDateTime is milliseconds and may be missing.
 */
public class UnBindExamReport extends DataModel {

    private int visitIdNo;
    private String personName;
    private String sex;
    private String hospitalName;
    private String company;
    /**
     * A boxed Long lets a missing time stay null; unboxing the result of getPhysicalDateTime into
     * a long throws NullPointerException when the time is absent.
     */
    private Long physicalDateTime;
    /**
     * Stays null until the user picks a relation.
     */
    private Relation relation;

    public int getVisitIdNo() {
        return visitIdNo;
    }

    public void setVisitIdNo(int visitIdNo) {
        this.visitIdNo = visitIdNo;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public Long getPhysicalDateTime() {
        return physicalDateTime;
    }

    public void setPhysicalDateTime(Long physicalDateTime) {
        this.physicalDateTime = physicalDateTime;
    }

    public Relation getRelation() {
        return relation;
    }

    public void setRelation(Relation relation) {
        this.relation = relation;
    }
}

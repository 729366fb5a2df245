package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 绑定报告请求项: one hospital report to attach to the user, with who it belongs to. relation is
 * the value of a Relation dictionary entry.
 */
public class ReportBinder extends DataModel {

    private String visitIdNo;
    private String personName;
    private String sex;
    private String relation;

    public String getVisitIdNo() {
        return visitIdNo;
    }

    public void setVisitIdNo(String visitIdNo) {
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

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}

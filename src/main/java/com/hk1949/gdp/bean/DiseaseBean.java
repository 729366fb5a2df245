/*
 * Carries one disease entry linked to a symptom code, with its name, pinyin input code and a
 * user-set weight; the fields are public and also have getters and setters.
 */
package com.hk1949.gdp.bean;

/**
 * No equals or hashCode override, so two beans compare by reference.
 */
public class DiseaseBean {
    // 序号
    public int autoIdNo;
    // 病症代码
    public int symptomCode;
    // 对应的disease主键
    public int diseaseIdNo;
    //疾病名称
    public String diseaseName;
    //病症名拼音
    public String phoInputCode;

    // 权重:用户标记。权重越高。优先显示
    private Double weight;

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public int getSymptomCode() {
        return symptomCode;
    }

    public void setSymptomCode(int symptomCode) {
        this.symptomCode = symptomCode;
    }

    public int getDiseaseIdNo() {
        return diseaseIdNo;
    }

    public void setDiseaseIdNo(int diseaseIdNo) {
        this.diseaseIdNo = diseaseIdNo;
    }

    public String getPhoInputCode() {
        return phoInputCode;
    }

    public void setPhoInputCode(String phoInputCode) {
        this.phoInputCode = phoInputCode;
    }

    public int getAutoIdNo() {
        return autoIdNo;
    }

    public void setAutoIdNo(int autoIdNo) {
        this.autoIdNo = autoIdNo;
    }

    /**
     * Returns a boxed Double that is null until setWeight is called, so sorting by weight must
     * handle null before unboxing.
     */
    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }
}

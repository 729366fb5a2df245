/*
 * Plain data holder for the symptom-candidate reply. It holds two lists whose items each carry
 * only a display label.
 */
package com.hk1949.gdp.home.discomfort;

import java.util.List;

/**
 * 不适症状的候选项：不适列表和相关疾病列表，字段名与服务器返回的 JSON 一致。
 */
public class DiscomfortSymptomBean {

    /**
     * Both lists stay null until set, so readers must handle null as well as empty.
     */
    private List<DiscomfortListBean> discomfortList;
    private List<AssociateDiseaseListBean> associateDiseaseList;

    public List<DiscomfortListBean> getDiscomfortList() {
        return discomfortList;
    }

    public void setDiscomfortList(List<DiscomfortListBean> discomfortList) {
        this.discomfortList = discomfortList;
    }

    public List<AssociateDiseaseListBean> getAssociateDiseaseList() {
        return associateDiseaseList;
    }

    public void setAssociateDiseaseList(List<AssociateDiseaseListBean> associateDiseaseList) {
        this.associateDiseaseList = associateDiseaseList;
    }

    /**
     * One discomfort option; only its label is kept.
     */
    public static class DiscomfortListBean {
        private String label;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * One associated disease. It has the same single-label shape as DiscomfortListBean but is a
     * separate type, so the two lists cannot be mixed up.
     */
    public static class AssociateDiseaseListBean {
        private String label;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }
}

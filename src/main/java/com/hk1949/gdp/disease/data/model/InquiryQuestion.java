/*
 * Models one node of the pre-consultation question tree as plain Serializable data. A node links
 * to its parent through parentId and carries a QuestionAnswer with the question text, tip, warning
 * and related symptoms, plus a SiResult with the diagnosis those answers lead to. Both nested
 * objects, and their Tip, Warning and list members, start as empty instances, so getters return
 * non-null values until a setter stores null. Getters hand back the stored objects and lists
 * themselves, so changes made through them alter this node.
 */
package com.hk1949.gdp.disease.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: InquiryQuestion
 * @Description: 预问诊问题结点
 */
public class InquiryQuestion implements Serializable {

    /**
     * Numeric id of this node; it reads as 0 when never set.
     */
    private int nodeId;
    /**
     * Kept as a String while nodeId is an int, so matching a child to its parent needs a
     * conversion between the two.
     */
    private String parentId;
    private int nodeType;
    private int symptomId;
    private int condition;
    /**
     * Created eagerly so a freshly built node can be filled in through getQa() without a null
     * check.
     */
    private QuestionAnswer qa = new QuestionAnswer();
    private String relationId;
    /**
     * Same eager creation as qa; a node built with no result still returns an empty SiResult.
     */
    private SiResult siResult = new SiResult();

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    public int getSymptomId() {
        return symptomId;
    }

    public void setSymptomId(int symptomId) {
        this.symptomId = symptomId;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    /**
     * Returns the live object, not a copy, so edits made through it change this node.
     */
    public QuestionAnswer getQa() {
        return qa;
    }

    public void setQa(QuestionAnswer qa) {
        this.qa = qa;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public SiResult getSiResult() {
        return siResult;
    }

    public void setSiResult(SiResult siResult) {
        this.siResult = siResult;
    }

    /**
     * 诊断结果
     */
    public static class SiResult implements Serializable {
        /**
         * SiResult is a static nested class, so it keeps no hidden reference to an outer
         * InquiryQuestion and serializes on its own; its int ids default to 0 and its Strings to
         * null until set.
         */
        private int resultId;
        private String reason;
        private boolean reasonMethodMerge;
        private String updateDatetime;
        private String diagnosis;
        private int relateSymptom;
        private String dealMethod;
        /**
         * Reuses the Tip and Warning types declared in QuestionAnswer, so a result and a question
         * share one shape for both.
         */
        private QuestionAnswer.Tip tip = new QuestionAnswer.Tip();
        private QuestionAnswer.Warning warning = new QuestionAnswer.Warning();
        /**
         * Starts empty rather than null so callers can add to it or loop over it at once; the int
         * relateSymptom above is stored separately and is not derived from this list.
         */
        private List<RelateSymptom> relateSymptomListObj = new ArrayList<>();

        public int getResultId() {
            return resultId;
        }

        public void setResultId(int resultId) {
            this.resultId = resultId;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public boolean isReasonMethodMerge() {
            return reasonMethodMerge;
        }

        public void setReasonMethodMerge(boolean reasonMethodMerge) {
            this.reasonMethodMerge = reasonMethodMerge;
        }

        public String getUpdateDatetime() {
            return updateDatetime;
        }

        public void setUpdateDatetime(String updateDatetime) {
            this.updateDatetime = updateDatetime;
        }

        public String getDiagnosis() {
            return diagnosis;
        }

        public void setDiagnosis(String diagnosis) {
            this.diagnosis = diagnosis;
        }

        public int getRelateSymptom() {
            return relateSymptom;
        }

        public void setRelateSymptom(int relateSymptom) {
            this.relateSymptom = relateSymptom;
        }

        public String getDealMethod() {
            return dealMethod;
        }

        public void setDealMethod(String dealMethod) {
            this.dealMethod = dealMethod;
        }

        public QuestionAnswer.Tip getTip() {
            return tip;
        }

        public void setTip(QuestionAnswer.Tip tip) {
            this.tip = tip;
        }

        public QuestionAnswer.Warning getWarning() {
            return warning;
        }

        public void setWarning(QuestionAnswer.Warning warning) {
            this.warning = warning;
        }

        /**
         * Returns the stored list itself; adding to it changes this result, while
         * setRelateSymptomListObj replaces it outright.
         */
        public List<RelateSymptom> getRelateSymptomListObj() {
            return relateSymptomListObj;
        }

        public void setRelateSymptomListObj(List<RelateSymptom> relateSymptomListObj) {
            this.relateSymptomListObj = relateSymptomListObj;
        }

        /**
         * One related symptom; QuestionAnswer also holds a list of this type, so both the question
         * and the result of a node use it.
         */
        public static class RelateSymptom implements Serializable {
            private int symptomId;
            private int suitablePeople;
            private int status;
            private String symptomName;
            private String updateDatetime;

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

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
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
        }
    }

    /**
     * 问题内容
     */
    public static class QuestionAnswer implements Serializable {
        /**
         * The int ids here default to 0, and tipId and warningId are stored apart from the tip and
         * warning objects below, which carry ids of their own; no setter keeps the two in step.
         */
        private int qaId;
        private int tipId;
        private int graphId;
        private int warningId;
        private String qaDesc;
        private String updateDatetime;
        private boolean adminSys;
        /**
         * Written as QuestionAnswer.Tip though it sits inside QuestionAnswer; it names the same
         * nested type as the short Tip used by getTip.
         */
        private QuestionAnswer.Tip tip = new QuestionAnswer.Tip();
        private QuestionAnswer.Warning warning = new QuestionAnswer.Warning();
        /**
         * Empty list by default, of the RelateSymptom type declared in SiResult.
         */
        private List<SiResult.RelateSymptom> relateSymptomListObj = new ArrayList<>();

        public int getQaId() {
            return qaId;
        }

        public void setQaId(int qaId) {
            this.qaId = qaId;
        }

        public int getTipId() {
            return tipId;
        }

        public void setTipId(int tipId) {
            this.tipId = tipId;
        }

        public int getGraphId() {
            return graphId;
        }

        public void setGraphId(int graphId) {
            this.graphId = graphId;
        }

        public int getWarningId() {
            return warningId;
        }

        public void setWarningId(int warningId) {
            this.warningId = warningId;
        }

        public String getQaDesc() {
            return qaDesc;
        }

        public void setQaDesc(String qaDesc) {
            this.qaDesc = qaDesc;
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

        public Tip getTip() {
            return tip;
        }

        /**
         * Replaces the object without touching tipId.
         */
        public void setTip(Tip tip) {
            this.tip = tip;
        }

        public Warning getWarning() {
            return warning;
        }

        public void setWarning(Warning warning) {
            this.warning = warning;
        }

        public List<SiResult.RelateSymptom> getRelateSymptomListObj() {
            return relateSymptomListObj;
        }

        public void setRelateSymptomListObj(List<SiResult.RelateSymptom> relateSymptomListObj) {
            this.relateSymptomListObj = relateSymptomListObj;
        }


        /**
         * Holds a tip's id, title and body text; a default instance has id 0 and null strings.
         */
        public static class Tip implements Serializable {
            private int tipId;
            private String tipTitle;
            private String tipContent;

            public int getTipId() {
                return tipId;
            }

            public void setTipId(int tipId) {
                this.tipId = tipId;
            }

            public String getTipTitle() {
                return tipTitle;
            }

            public void setTipTitle(String tipTitle) {
                this.tipTitle = tipTitle;
            }

            public String getTipContent() {
                return tipContent;
            }

            public void setTipContent(String tipContent) {
                this.tipContent = tipContent;
            }
        }

        /**
         * Holds a warning's id and its text; a default instance has id 0 and null text.
         */
        public static class Warning implements Serializable {
            private int warningId;
            private String warningContent;

            public int getWarningId() {
                return warningId;
            }

            public void setWarningId(int warningId) {
                this.warningId = warningId;
            }

            public String getWarningContent() {
                return warningContent;
            }

            public void setWarningContent(String warningContent) {
                this.warningContent = warningContent;
            }
        }
    }
}

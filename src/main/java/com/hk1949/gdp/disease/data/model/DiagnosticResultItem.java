/*
 * Holds one diagnostic result item as an id, name, content, title and type, with plain getters and
 * setters and no checks. Being Serializable with only primitive and String fields, it can travel
 * in an Intent extra or Bundle under default serialization without extra code.
 */
package com.hk1949.gdp.disease.data.model;

import java.io.Serializable;

/**
 * @ClassName: DiagnosticResultItem
 * @Description: 诊断结果
 */
public class DiagnosticResultItem implements Serializable {

    private int resultItemId;
    private String resultItemName;
    private String resultItemContent;
    private String resultTitle;
    /**
     * An int, so a type that was never set reads as 0.
     */
    private int resultItemType;

    public int getResultItemId() {
        return resultItemId;
    }

    public void setResultItemId(int resultItemId) {
        this.resultItemId = resultItemId;
    }

    public String getResultItemName() {
        return resultItemName;
    }

    public void setResultItemName(String resultItemName) {
        this.resultItemName = resultItemName;
    }

    public String getResultItemContent() {
        return resultItemContent;
    }

    public void setResultItemContent(String resultItemContent) {
        this.resultItemContent = resultItemContent;
    }

    public String getResultTitle() {
        return resultTitle;
    }

    public void setResultTitle(String resultTitle) {
        this.resultTitle = resultTitle;
    }

    public int getResultItemType() {
        return resultItemType;
    }

    public void setResultItemType(int resultItemType) {
        this.resultItemType = resultItemType;
    }
}

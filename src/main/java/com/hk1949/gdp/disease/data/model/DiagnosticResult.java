package com.hk1949.gdp.disease.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 诊断结果: the title and text of one result of an intelligent inquiry.
 */
public class DiagnosticResult extends DataModel {

    private String resultName;
    private String resultContent;

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public String getResultContent() {
        return resultContent;
    }

    public void setResultContent(String resultContent) {
        this.resultContent = resultContent;
    }
}

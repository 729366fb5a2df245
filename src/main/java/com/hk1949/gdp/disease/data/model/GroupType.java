package com.hk1949.gdp.disease.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 智能问诊的人群分类: the group picked on the first inquiry screen, and the detail chosen after.
 */
public class GroupType extends DataModel {

    private int typeId;
    private String typeName;
    private String detailName;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }
}

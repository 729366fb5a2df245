package com.hk1949.gdp.global.data.model;

/**
 * 系统字典项: one entry of a server dictionary, a display label and the value sent back.
 * SysDictRequester returns these grouped by dictionary type.
 */
public class SysDict extends DataModel {

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

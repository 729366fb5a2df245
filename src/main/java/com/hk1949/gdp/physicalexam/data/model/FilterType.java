package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.global.data.model.SysDict;

import java.util.List;

/**
 * 体检套餐筛选条件: one filter (sex, price, hospital type, hospital level ...) and its options.
 */
public class FilterType extends DataModel {

    private List<Child> childList;

    public List<Child> getChildList() {
        return childList;
    }

    public void setChildList(List<Child> childList) {
        this.childList = childList;
    }

    /**
     * 筛选选项: a dictionary entry; type names the filter it belongs to (e.g.
     * "physical_filter_type_sex"), check whether the user ticked it.
     */
    public static class Child extends SysDict {

        private String type;
        private String description;
        private boolean check;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}

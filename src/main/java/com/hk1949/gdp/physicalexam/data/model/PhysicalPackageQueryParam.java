/*
 * A mutable bean that gathers the criteria for querying exam packages: free-text search, the
 * chosen filter item and option, exam type, sort order, hospital or school id, paging, location
 * and a nested set of per-category filter values. Callers fill it through the setters and read it
 * back through the getters. No field is checked, derived or linked to another, so any subset may
 * be left unset. The nested FilterTypeDictValue groups four filter strings in the same plain
 * get/set style.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.global.data.model.Place;

/**
 * 体检套餐查询参数
 */

public class PhysicalPackageQueryParam extends DataModel{

    /**
     * Free-text keyword; null when the caller sets none.
     */
    private String search;
    private String filterItemType;//已选的筛选条件--dic:order_filter_type
    private String filterSelectedValue;//已选筛选条件选项--dic:order_filter_type
    private String physicalTypeDictValue;//体检类型--dic:order_filter_type
    private String orderbyTypeDictValue;//排序条件--dic:order_orderby_type

    /**
     * Declared as Integer, so it stays null when unset. Unlike the paging ints below, "no
     * hospital" can be told apart from id 0.
     */
    private Integer hospitalIdNo;
    /**
     * The paging fields are primitive ints, so they read 0, not null, until set. Nothing here
     * keeps them positive.
     */
    private int pageCount;
    private int pageNo;
    /**
     * Holds one value per filter category. It stays null until setFilterTypeDictValue is called,
     * so readers must check before calling its getters.
     */
    private FilterTypeDictValue filterTypeDictValue;
    private Place location;
    /**
     * Nullable like hospitalIdNo, so the query can be narrowed to a school or left open.
     */
    private Integer schoolIdNo;

    public Integer getSchoolIdNo() {
        return schoolIdNo;
    }

    public void setSchoolIdNo(Integer schoolIdNo) {
        this.schoolIdNo = schoolIdNo;
    }

    public Place getLocation() {
        return location;
    }

    public void setLocation(Place location) {
        this.location = location;
    }

    public String getFilterItemType() {
        return filterItemType;
    }

    public void setFilterItemType(String filterItemType) {
        this.filterItemType = filterItemType;
    }

    public String getFilterSelectedValue() {
        return filterSelectedValue;
    }

    public void setFilterSelectedValue(String filterSelectedValue) {
        this.filterSelectedValue = filterSelectedValue;
    }

    public String getPhysicalTypeDictValue() {
        return physicalTypeDictValue;
    }

    public void setPhysicalTypeDictValue(String physicalTypeDictValue) {
        this.physicalTypeDictValue = physicalTypeDictValue;
    }

    public String getOrderbyTypeDictValue() {
        return orderbyTypeDictValue;
    }

    public void setOrderbyTypeDictValue(String orderbyTypeDictValue) {
        this.orderbyTypeDictValue = orderbyTypeDictValue;
    }

    public Integer getHospitalIdNo() {
        return hospitalIdNo;
    }

    public void setHospitalIdNo(Integer hospitalIdNo) {
        this.hospitalIdNo = hospitalIdNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public FilterTypeDictValue getFilterTypeDictValue() {
        return filterTypeDictValue;
    }

    public void setFilterTypeDictValue(FilterTypeDictValue filterTypeDictValue) {
        this.filterTypeDictValue = filterTypeDictValue;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    /**
     * Nested holder for the four filter-category strings. The underscored field names are kept as
     * they stand, each with a plain getter and setter.
     */
    public static class FilterTypeDictValue extends DataModel {

        //    筛选条件--dic:order_filter_type
        private String physical_filter_type_sex;
        /**
         * Each category value is an independent string that defaults to null, so an unset category
         * reads as null.
         */
        private String physical_filter_type_hospital_type;
        private String physical_filter_type_price;
        private String physical_filter_type_hospital_level;

        public String getPhysical_filter_type_sex() {
            return physical_filter_type_sex;
        }

        public void setPhysical_filter_type_sex(String physical_filter_type_sex) {
            this.physical_filter_type_sex = physical_filter_type_sex;
        }

        public String getPhysical_filter_type_hospital_type() {
            return physical_filter_type_hospital_type;
        }

        public void setPhysical_filter_type_hospital_type(String physical_filter_type_hospital_type) {
            this.physical_filter_type_hospital_type = physical_filter_type_hospital_type;
        }

        public String getPhysical_filter_type_price() {
            return physical_filter_type_price;
        }

        public void setPhysical_filter_type_price(String physical_filter_type_price) {
            this.physical_filter_type_price = physical_filter_type_price;
        }

        public String getPhysical_filter_type_hospital_level() {
            return physical_filter_type_hospital_level;
        }

        public void setPhysical_filter_type_hospital_level(String physical_filter_type_hospital_level) {
            this.physical_filter_type_hospital_level = physical_filter_type_hospital_level;
        }
    }
}

/*
 * Holds the code and name of one news column.
 */
package com.hk1949.gdp.bean;

/**
 * 资讯栏目
 */
public class InfoTypeBean {
    public String columnCode;
    public String columnName;
}

/*
 * Holds the code and name of one first-level drug class.
 */
package com.hk1949.gdp.bean;

/**
 * 药品一级分类
 */
public class FirstCatogery {
    public String classCode;
    public String className;
}

package com.hk1949.gdp.bean;

/**
 * 智能诊断的身体部位入口: code and name of the part and the drawable shown for it.
 */
public class BodyItem {
    public String code;
    public String name;
    public int drawableResId;
}

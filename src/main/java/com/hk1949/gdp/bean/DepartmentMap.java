/*
 * One static, mutable map of department code to department name, shared by all code in the
 * process. It starts empty, nothing here fills it, and it has no synchronization.
 */
package com.hk1949.gdp.bean;

import java.util.HashMap;

/**
 * 科室编号与科室名称的映射表
 */

public class DepartmentMap {
    public static HashMap<String, String> departmentMap = new HashMap<>();
}

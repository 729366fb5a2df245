package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.SysDict;

/**
 * 医院类型, a dictionary entry (label, value).
 */
public class HospitalType extends SysDict {
}

package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.SysDict;

/**
 * 医院等级, a dictionary entry (label, value).
 */
public class HospitalLevel extends SysDict {
}

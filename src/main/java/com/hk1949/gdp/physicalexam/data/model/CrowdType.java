package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.SysDict;

/**
 * 适宜人群, a dictionary entry (label, value).
 */
public class CrowdType extends SysDict {
}

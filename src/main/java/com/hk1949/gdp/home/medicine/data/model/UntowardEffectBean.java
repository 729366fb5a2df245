package com.hk1949.gdp.home.medicine.data.model;

import com.hk1949.gdp.global.data.model.SysDict;

/**
 * 不良反应, a dictionary entry whose label is shown.
 */
public class UntowardEffectBean extends SysDict {
}

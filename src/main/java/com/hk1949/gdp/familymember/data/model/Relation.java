package com.hk1949.gdp.familymember.data.model;

import com.hk1949.gdp.global.data.model.SysDict;

/**
 * 与本人关系, a dictionary entry: label is shown, value is sent to the server.
 */
public class Relation extends SysDict {
}

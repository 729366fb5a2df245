package com.hk1949.gdp.bean;

import com.hk1949.gdp.global.data.model.SysDict;

/**
 * 字典项 read from the system dictionary query; label and value come from SysDict.
 */
public class DictionaryBean extends SysDict {
}

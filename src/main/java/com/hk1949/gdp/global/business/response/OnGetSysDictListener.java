/*
 * Callback pair for a dictionary request: SysDict lists grouped under string keys on success, else
 * the failure cause.
 */
package com.hk1949.gdp.global.business.response;

import com.hk1949.gdp.global.data.model.SysDict;

import java.util.List;
import java.util.Map;

public interface OnGetSysDictListener {

	public void onGetSysDictSuccess(Map<String, List<SysDict>> data);

	public void onGetSysDictFail(Exception cause);

}

/*
 * Callbacks for fetching DictPhysicalItem entries; success passes them as a List, failure passes
 * the Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.bean.DictPhysicalItem;

import java.util.List;

public interface OnGetDictPhysicalItemListener {
    void onGetDictPhysicalItemSuccess(List<DictPhysicalItem> itemList);

    void onGetDictPhysicalItemFail(Exception e);
}

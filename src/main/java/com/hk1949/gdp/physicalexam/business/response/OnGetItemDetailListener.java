/*
 * Callbacks for examination item details; success passes a List of DictPhysicalItem, failure the
 * Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.bean.DictPhysicalItem;

import java.util.List;

/**
 * 获取检查项目监听器
 */
public interface OnGetItemDetailListener {
    void onGetItemDetailSuccess(List<DictPhysicalItem> dictPhysicalItems);

    void onGetItemDetailFail(Exception e);
}

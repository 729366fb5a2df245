/*
 * Callbacks for the examination item list; success passes CatesExamCode entries as a List, failure
 * the Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.CatesExamCode;

import java.util.List;

/**
 * 获取检查项目监听器
 */
public interface OnGetItemListListener {
    void onGetItemListSuccess(List<CatesExamCode> catesExamCodeList);

    void onGetItemListFail(Exception e);
}

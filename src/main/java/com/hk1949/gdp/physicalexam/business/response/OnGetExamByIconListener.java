/*
 * Callbacks for fetching exam item details by icon; success passes a List of CatesExamCode,
 * failure the Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.CatesExamCode;

import java.util.List;

/**
 * 根据Icon获取体检项目明细監聽
 */
public interface OnGetExamByIconListener {
    void onGetExamByIconSuccess(List<CatesExamCode> catesExamCodeList);

    void onGetExamByIconFail(Exception e);
}

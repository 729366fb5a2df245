/*
 * Callbacks for one order's details: a NewPhysicalExamOrder on success, an Exception on failure.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;

/**
 * 获取订单详情监听器
 */
public interface OnGetOrderListener {
    void onGetOrderSuccess(NewPhysicalExamOrder newPhysicalExamOrder);

    void onGetOrderFail(Exception e);
}

/*
 * Callbacks for order lists; success passes a long page value alongside the List of
 * NewPhysicalExamOrder, failure passes the Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;

import java.util.List;

/**
 * 获取订单列表监聽器
 */
public interface OnGetOrderListListener {
    void onGetOrderListSuccess(long page,List<NewPhysicalExamOrder> newPhysicalExamOrderList);

    void onGetOrderListFail(Exception e);
}

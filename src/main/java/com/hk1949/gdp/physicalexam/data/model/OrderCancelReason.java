package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 取消订单原因. The server's reason list fills label; the cancel request sends orderIdNo and the
 * chosen cancelReason. checked marks the reason ticked in the list.
 */
public class OrderCancelReason extends DataModel {

    private String label;
    private boolean checked;
    private String orderIdNo;
    private String cancelReason;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getOrderIdNo() {
        return orderIdNo;
    }

    public void setOrderIdNo(String orderIdNo) {
        this.orderIdNo = orderIdNo;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }
}

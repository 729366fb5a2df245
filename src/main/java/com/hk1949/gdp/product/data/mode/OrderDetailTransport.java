/*
 * Data model for one order's shipment. It holds the carrier label, waybill number and status
 * label, plus a list of tracking entries, each with a text and a time. Every accessor reads or
 * writes its field directly, with no checks or conversion.
 */
package com.hk1949.gdp.product.data.mode;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

/**
 * 订单物流详情: the carrier, the waybill number, the delivery state and the tracking steps.
 */
public class OrderDetailTransport extends DataModel {

    /**
     * 快递公司名称
     */
    private String comLabel;
    /**
     * 快递单号
     */
    private String nu;
    /**
     * 物流状态
     */
    private String statusLabel;
    /**
     * Tracking entries in the order the data gave them; nothing here sorts them. The field is null
     * until setData runs. getData returns this same list, so changes to it show in this object.
     */
    private List<TransportInfo> data;

    public String getComLabel() {
        return comLabel;
    }

    public void setComLabel(String comLabel) {
        this.comLabel = comLabel;
    }

    public String getNu() {
        return nu;
    }

    public void setNu(String nu) {
        this.nu = nu;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public List<TransportInfo> getData() {
        return data;
    }

    public void setData(List<TransportInfo> data) {
        this.data = data;
    }

    /**
     * 物流跟踪: what happened (context) and when (ftime, text).
     */
    public static class TransportInfo extends DataModel {

        /**
         * Free text for one tracking step; nothing here parses it.
         */
        private String context;
        /**
         * Kept as a string, exactly as received.
         */
        private String ftime;

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public String getFtime() {
            return ftime;
        }

        public void setFtime(String ftime) {
            this.ftime = ftime;
        }
    }
}

package com.hk1949.gdp.bean;

/**
 * 商城网页传来的参数: the JS callback name, the order id, the amount and the pay type ("wx", "ali").
 */
public class WebShopInfo {
    private String fnName;
    private String oid;
    private double pay;
    private String type;

    public String getFnName() {
        return fnName;
    }

    public String getOid() {
        return oid;
    }

    public double getPay() {
        return pay;
    }

    public String getType() {
        return type;
    }
}

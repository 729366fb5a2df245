/*
 * Stateless static helpers: one reduces a ProductBean to the price it sells at, and the other
 * hands out a fixed product-type code.
 */
package com.hk1949.gdp.product.business.process;

import com.hk1949.gdp.bean.ProductBean;

/**
 * 产品处理器
 */

public class ProductProcessor {
    /**
     * 获取成交价：有促销价时用促销价，否则用原价
     *
     * @param product {@link ProductBean} 产品
     * @return 成交价，产品为空时返回 0
     */
    public static double getDealPrice(ProductBean product) {
        if (product == null) {
            return 0.00;
        }
        // A null promotion price, not a zero one, selects the original price, so a non-null
        // promotion of 0 still wins.
        return product.getPricePromote() == null ? product
                .getPriceOrigin() : product.getPricePromote();
    }

    /**
     * 获取健康设备产品类型
     */
    public static String getHealthDeviceProductType() {
        return "121";
    }
}

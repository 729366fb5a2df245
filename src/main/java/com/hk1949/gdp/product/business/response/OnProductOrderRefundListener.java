/*
 * Callback for a refund request: a bare success signal, or failure with its error.
 */
package com.hk1949.gdp.product.business.response;

public interface OnProductOrderRefundListener {

    void onProductOrderRefundSuccess();

    void onProductOrderRefundFail(Exception error);
}

/*
 * Callback for a logistics query: success hands over the parsed OrderDetailTransport, and failure
 * hands over an error.
 */
package com.hk1949.gdp.product.business.response;

import com.hk1949.gdp.product.data.mode.OrderDetailTransport;

public interface OnProductOrderTransportListener {

    void onProductOrderTransportSuccess(OrderDetailTransport t);

    void onProductOrderTransportFail(Exception error);
}

/*
 * Callback for confirming receipt: success carries nothing, and failure carries the error.
 */
package com.hk1949.gdp.product.business.response;

public interface OnConfirmProductListener {

    void onConfirmProductSuccess();

    void onConfirmProductFail(Exception error);
}

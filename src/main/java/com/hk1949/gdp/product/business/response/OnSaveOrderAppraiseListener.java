/*
 * Callback for saving an order appraisal: success without data, or failure with an error.
 */
package com.hk1949.gdp.product.business.response;

public interface OnSaveOrderAppraiseListener {

    void onSaveOrderAppraiseSuccess();

    void onSaveOrderAppraiseFail(Exception error);
}

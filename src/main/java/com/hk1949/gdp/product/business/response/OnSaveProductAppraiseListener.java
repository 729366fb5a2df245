/*
 * Callback for saving a product appraisal: success without data, or failure with an error.
 */
package com.hk1949.gdp.product.business.response;

public interface OnSaveProductAppraiseListener {

    void onSaveProductAppraiseSuccess();

    void onSaveProductAppraiseFail(Exception error);
}

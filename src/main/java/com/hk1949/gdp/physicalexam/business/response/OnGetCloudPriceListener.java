/*
 * Callbacks for a cloud price, delivered as a double on success, or an Exception on failure.
 */
package com.hk1949.gdp.physicalexam.business.response;

public interface OnGetCloudPriceListener {
    void onGetCloudSuccess(double price);

    void onGetCloudFail(Exception e);
}

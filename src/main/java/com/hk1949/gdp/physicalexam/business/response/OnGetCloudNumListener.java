/*
 * Callbacks for a cloud count, delivered as a double on success, or an Exception on failure.
 */
package com.hk1949.gdp.physicalexam.business.response;

public interface OnGetCloudNumListener {
    void onGetCloudSuccess(double num);

    void onGetCloudFail(Exception e);
}

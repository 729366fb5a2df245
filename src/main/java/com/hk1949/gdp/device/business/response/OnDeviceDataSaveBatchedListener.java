/*
 * Callback for a batch upload: the success path gets the callback's list and the server text, and
 * the failure path gets the exception.
 */
package com.hk1949.gdp.device.business.response;

import java.util.List;

public interface OnDeviceDataSaveBatchedListener<T> {
    void onDeviceDataSaveBatchedSuccess(List<T> list,String responseText);

    void onDeviceDataSaveBatchedFail(Exception e);
}

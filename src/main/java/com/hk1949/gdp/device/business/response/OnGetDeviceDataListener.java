/*
 * Callback for a device-data fetch: the success path gets the fetched list, and the failure path
 * gets the exception.
 */
package com.hk1949.gdp.device.business.response;

import java.util.List;

public interface OnGetDeviceDataListener<T> {
    void onGetDeviceDataSuccess(List<T> sugarBeans);

    void onGetDeviceDataFail(Exception exception);
}

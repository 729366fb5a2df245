/*
 * Receives HttpStorage outcomes: the raw body, or an HttpException.
 */
package com.hk1949.gdp.global.data.storage.http;

public interface OnHttpStorageListener {
    void onHttpSuccess(String data);
    void onHttpFail(Exception e);
}

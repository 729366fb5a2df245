/*
 * Receives the outcome of AsyncFileStorage saves and reads.
 */
package com.hk1949.gdp.global.data.storage.file;

public interface OnFileStorageListener {
    void onFileSuccess(byte[] bytes);
    void onFileFail(Exception e);
}

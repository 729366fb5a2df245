/*
 * Callback pair for saving ECG measurement records in a batch: success receives a list of records,
 * failure receives an exception.
 */
package com.hk1949.gdp.device.electrocardio.business.response;

import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;

import java.util.List;

public interface OnEcgSaveBatchedListener {
    void onEcgSaveBatchedSuccess(List<EcgMeasureRecord> ecgMeasureRecord);

    void onEcgSaveBatchedFail(Exception exception);
}

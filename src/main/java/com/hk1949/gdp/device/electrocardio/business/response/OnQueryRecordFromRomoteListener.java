/*
 * Callback pair for fetching a single ECG measurement record: success delivers the record, failure
 * delivers the exception raised.
 */
package com.hk1949.gdp.device.electrocardio.business.response;

import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;

public interface OnQueryRecordFromRomoteListener {
    /**
     * 查询成功
     */
    void onQueryRecordFromRomoteSuccess(EcgMeasureRecord ecgMeasureRecord);

    /**
     * 查询失败
     */
    void onQueryRecordFromRomoteFail(Exception exception);
}

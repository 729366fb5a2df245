package com.hk1949.gdp.device.electrocardio.business.response;

import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;

import java.util.List;

/**
 * <p>说明：查询心电测量信息的 响应（回调）
 *
 */
public interface OnQueryEcgMeasureRecordListener {
    /**
     * 查询成功
     */
    void onQueryEcgMeasureRecordSuccess(List<EcgMeasureRecord> ecgMeasureRecord);

    /**
     * 查询失败
     */
    void onQueryEcgMeasureRecordFail(Exception exception);
}

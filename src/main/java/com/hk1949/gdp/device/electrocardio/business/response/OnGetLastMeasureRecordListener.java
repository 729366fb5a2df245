package com.hk1949.gdp.device.electrocardio.business.response;

import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;

/**
 * <p>说明：获取最新一条心电测量记录
 *
 */
public interface OnGetLastMeasureRecordListener {
    /**
     * 查询成功
     *
     * @param   record  最新的心电测量记录
     */
    void onGetLastMeasureRecordSuccess(EcgMeasureRecord record);

    /**
     * 最新的记录缺少分项数据
     *
     * @param record 最近的心电测量记录
     */
    void onNoPartsData(EcgMeasureRecord record, Exception exception);

    /**
     * 没有 最新的 record
     */
    void onNoLastMesaureRecord(Exception exception);
}

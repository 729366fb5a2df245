package com.hk1949.gdp.device.electrocardio.business.response;

import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;

/**
 * <p>说明： 获取心电测量记录详情 的响应（case）
 *
 */
public interface OnGetEcgMeasureRecordDetailListener {
    /**
     * 成功获取详情
     */
    void onGetEcgMeasureRecordDetailSuccess(EcgMeasureRecord ecgMeasureRecord);

    /**
     * 详情没有所有数据的 回调
     */
    void onIncompleteData(Exception exception);

    /**
     * 没有找到对应ecgId 的 记录
     */
    void onNoRecordOfThisId(Exception exception);
}

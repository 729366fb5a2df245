package com.hk1949.gdp.device.electrocardio.business.response;

/**
 * <p>说明： 保存测量记录的回调
 *
 */
public interface OnSaveMeasureRecordListener {
    /**
     * 保存成功
     * @param   ecgId   测量记录id
     */
    void onSaveMeasureRecordSuccess(String ecgId);

    /**
     * 保存失败
     */
    void onSaveMeasureRecordFail(Exception exception);
}

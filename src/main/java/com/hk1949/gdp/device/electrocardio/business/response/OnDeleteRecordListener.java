package com.hk1949.gdp.device.electrocardio.business.response;

/**
 * <p>说明： 删除记录的callback
 *
 */
public interface OnDeleteRecordListener {
    /**
     * 删除成功
     */
    void onDeleteRecordSuccess();

    /**
     * 删除失败
     */
    void onDeleteRecordFail(Exception exception);
}

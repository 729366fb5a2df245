/*
 * Callback pair through which a batched save of BMI records reports either the saved list or the
 * exception that stopped it.
 */
package com.hk1949.gdp.device.bmi.business.response;

import com.hk1949.gdp.device.bmi.data.model.BMI;

import java.util.List;

public interface OnBMISaveBatchedListener {
    /**
     * 成功
     *
     * @param list
     */
    void onBMISaveBatchedSuccess(List<BMI> list);

    /**
     * 失败
     *
     * @param exception
     */
    void onBMISaveBatchedFail(Exception exception);
}

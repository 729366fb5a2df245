/*
 * Callback pair through which a fetch of BMI records delivers the resulting list or the exception
 * that made it fail.
 */
package com.hk1949.gdp.device.bmi.business.response;

import com.hk1949.gdp.device.bmi.data.model.BMI;

import java.util.List;

public interface OnGetBMIListener {
    /**
     * 成功
     *
     * @param list
     */
    void onGetBMISuccess(List<BMI> list);

    /**
     * 失败
     *
     * @param exception
     */
    void onGetBMIFail(Exception exception);
}

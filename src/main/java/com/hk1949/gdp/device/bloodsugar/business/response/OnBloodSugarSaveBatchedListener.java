/*
 * Callback for a batch save: it receives the server's returned list or the exception that stopped
 * the save.
 */
package com.hk1949.gdp.device.bloodsugar.business.response;

import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;

import java.util.List;

public interface OnBloodSugarSaveBatchedListener {
    void onBloodSugarSaveBatchedSuccess(List<BloodSugar> idList);

    void onBloodSugarSaveBatchedFail(Exception e);
}

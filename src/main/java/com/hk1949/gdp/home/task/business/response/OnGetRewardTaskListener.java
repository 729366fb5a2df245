/*
 * Receives getRewardTask outcomes: a bare success signal or the failure exception.
 */
package com.hk1949.gdp.home.task.business.response;

public interface OnGetRewardTaskListener {
    void onGetRewardTaskSuccess();

    void onGetRewardTaskFail(Exception e);
}

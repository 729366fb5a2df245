/*
 * Callback pair for the activity-list query: the parsed list on success, or the exception
 * describing the failure.
 */
package com.hk1949.gdp.home.healthactivity.business.response;

import com.hk1949.gdp.home.healthactivity.data.model.HealthActivity;

import java.util.List;

/**
 * Describe: 监听活动回调
 */
public interface OnGetActivityListener {

    public void onGetActivitySuccess(List<HealthActivity> healthActivities);

    public void onGetActivityFail(Exception e);
}

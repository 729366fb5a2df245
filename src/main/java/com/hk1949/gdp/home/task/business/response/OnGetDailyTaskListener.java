/*
 * Receives queryTasks results: the task list on success, else the failure exception.
 */
package com.hk1949.gdp.home.task.business.response;

import com.hk1949.gdp.home.task.data.model.DailyTask;

import java.util.List;

public interface OnGetDailyTaskListener {
    void onGetDailyTaskSuccess(List<DailyTask> tasks);

    void onGetDailyTaskFail(Exception e);
}

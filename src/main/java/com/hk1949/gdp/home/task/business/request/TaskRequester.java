/*
 * Wraps two task server calls behind callback listeners. Each public method puts one integer id
 * into a parameter map and serializes it with the inherited dataParser. It then posts the result
 * asynchronously to a URL that carries the token and returns whatever postViaHttp returns. The
 * anonymous OnRequestBusinessListener turns the reply into either the success callback or a
 * failure callback. A reply whose business status is not success becomes an exception built from
 * its "message" field, while transport failures pass their exception straight through.
 */
package com.hk1949.gdp.home.task.business.request;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.home.task.business.response.OnGetDailyTaskListener;
import com.hk1949.gdp.home.task.business.response.OnGetRewardTaskListener;
import com.hk1949.gdp.home.task.data.model.DailyTask;
import com.hk1949.gdp.home.task.data.net.MissionUrl;
import com.hk1949.gdp.home.task.data.net.PersonMissionUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskRequester extends BusinessRequester {

    /**
     * 任务列表
     */
    public String queryTasks(int personIdNo, String token, final OnGetDailyTaskListener onGetDailyTaskListener) {
        // Ids travel as strings, so a person id of 42 is stored as "42".
        Map<String, String> param = new HashMap<>();
        param.put("personIdNo", "" + personIdNo);
        String dataStr = dataParser.toDataStr(param);
        String url = PersonMissionUrl.queryTaskList(token);
        // The value postViaHttp returns is handed back to the caller unchanged.
        return asyncBusinessRequester.postViaHttp(url, dataStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse businessResponse = dataParser.parseObject(response, BusinessResponse.class);
                // The raw response is parsed once into BusinessResponse for the status check and
                // read again for the specific "data" or "message" field.
                if (businessResponse.success()) {
                    String data = dataParser.getValue(response, "data", String.class);
                    List<DailyTask> tasks = dataParser.parseList(data, DailyTask.class);
                    // If parseList yields null, an empty list takes its place, so this success
                    // path never passes null to the listener.
                    if (tasks == null) {
                        tasks = new ArrayList<>();
                    }
                    onGetDailyTaskListener.onGetDailyTaskSuccess(tasks);
                } else {
                    onGetDailyTaskListener.onGetDailyTaskFail(getErrorException(dataParser.getValue(response, "message", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetDailyTaskListener.onGetDailyTaskFail(e);
            }
        });
    }

    /**
     * 领取奖励
     */
    public String getRewardTask(int missionId, String token, final OnGetRewardTaskListener onGetRewardTaskListener) {
        Map<String, String> param = new HashMap<>();
        param.put("missionId", "" + missionId);
        String dataStr = dataParser.toDataStr(param);
        String url = MissionUrl.rewardTask(token);
        return asyncBusinessRequester.postViaHttp(url, dataStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // Only success or failure is reported here; any data in a successful reply is not
                // read.
                BusinessResponse businessResponse = dataParser.parseObject(response, BusinessResponse.class);
                if (businessResponse.success()) {
                    onGetRewardTaskListener.onGetRewardTaskSuccess();
                } else {
                    onGetRewardTaskListener.onGetRewardTaskFail(getErrorException(dataParser.getValue(response, "message", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetRewardTaskListener.onGetRewardTaskFail(e);
            }
        });
    }

}

/*
 * Builds the activity-list URL from the caller's token, issues an asynchronous GET through the
 * inherited requester, and turns the JSON reply into one callback on OnGetActivityListener. A
 * reply that parses as a successful BusinessResponse yields the list read from its "data" field.
 * An unsuccessful one yields an exception built from its "message" field. A transport failure
 * passes its exception through unchanged.
 */
package com.hk1949.gdp.home.healthactivity.business.request;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.home.healthactivity.business.response.OnGetActivityListener;
import com.hk1949.gdp.home.healthactivity.data.model.HealthActivity;
import com.hk1949.gdp.home.healthactivity.data.net.ActivityUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 活动请求类
 */
public class ActivityRequester extends BusinessRequester {

    /**
     * Returns whatever getViaHttp returns for the queued request; the outcome arrives later
     * through listener, with one of its two methods called per reply.
     */
    public String queryActivityList(String token, final OnGetActivityListener listener) {
        return asyncBusinessRequester.getViaHttp(ActivityUrl.getActivityList(token),
                null,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String json) {
                        BusinessResponse businessResponse = dataParser.parseObject(json,
                                BusinessResponse.class);
                        if (businessResponse.success()){
                            String dataString = dataParser.getValue(json, "data", String.class);
                            List<HealthActivity> healthActivities = dataParser.parseList(dataString,
                                    HealthActivity.class);
                            // A null parse result becomes an empty list, so callers receive an
                            // empty list rather than null when "data" holds nothing usable.
                            if(healthActivities == null){
                                healthActivities = new ArrayList<HealthActivity>();
                            }
                            listener.onGetActivitySuccess(healthActivities);
                            return;
                        }
                        String message = dataParser.getValue(json, "message", String.class);
                        listener.onGetActivityFail(getErrorException(message));
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        listener.onGetActivityFail(e);
                    }
                });
    }

}

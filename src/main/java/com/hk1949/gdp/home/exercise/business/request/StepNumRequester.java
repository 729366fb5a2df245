/*
 * Posts one step record to the server and reports the outcome through an OnGetStepNumListener. The
 * HTTP call runs asynchronously, and its callback decides between success and failure, decoding
 * the returned record on success.
 */
package com.hk1949.gdp.home.exercise.business.request;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.home.exercise.business.response.OnGetStepNumListener;
import com.hk1949.gdp.home.exercise.data.model.StepNum;
import com.hk1949.gdp.home.exercise.data.net.StepNumUrl;

public class StepNumRequester extends BusinessRequester {

    //保存运动步数
    public String saveStepNum(String token, StepNum stepNum, final OnGetStepNumListener onGetStepNumListener) {
        String jsonRequestData = dataParser.toDataStr(stepNum);
        // The return value is whatever the asynchronous requester hands back for the call; the
        // actual result arrives later on the listener, not here.
        return asyncBusinessRequester.postViaHttp(StepNumUrl.saveStepNum(token), jsonRequestData, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse businessResponse = dataParser.parseObject(response, BusinessResponse.class);
                // A successful HTTP call can still be a business failure, and in that case the
                // server's message field is wrapped in an exception for the listener.
                if (businessResponse.success()) {
                    String json = dataParser.getValue(response, "data", String.class);
                    StepNum stepNum = dataParser.parseObject(json, StepNum.class);
                    onGetStepNumListener.onGetStepNumSuccess(stepNum);
                } else {
                    onGetStepNumListener.onGetStepNumFail(getErrorException(dataParser.getValue(response, "message", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetStepNumListener.onGetStepNumFail(e);
            }
        });
    }
}

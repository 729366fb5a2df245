/*
 * Submits an evaluation for an exam order: the OrderEvaluate is serialized as the body of a post
 * to that order's evaluate URL, and the outcome is reported through OnExamEvaluateListener. A
 * server refusal becomes an exception built from the body's message field, and a transport failure
 * is forwarded as it is.
 */
package com.hk1949.gdp.physicalexam.business.request;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.physicalexam.business.response.OnExamEvaluateListener;
import com.hk1949.gdp.physicalexam.data.model.OrderEvaluate;
import com.hk1949.gdp.physicalexam.data.net.OrderEvaluateUrl;

public class ExamEvaluateRequester extends BusinessRequester {

    public String examEvaluate(String orderId, OrderEvaluate orderEvaluate, final OnExamEvaluateListener onExamEvaluateListener){
        String url = OrderEvaluateUrl.examEvaluate(orderId);
        String requestStr = dataParser.toDataStr(orderEvaluate);

        return asyncBusinessRequester.postViaHttp(
                url,
                requestStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String business) {
                        BusinessResponse response =
                                dataParser.parseObject(business,BusinessResponse.class);
                        if(response.success()){
                            // Only the success flag is checked; any data in the response is
                            // ignored, and the success callback carries no payload.
                            onExamEvaluateListener.onExamEvaluateSuccess();
                        }else {
                            onExamEvaluateListener.onExamEvaluateFail(getErrorException(
                                    dataParser.getValue(business, "message", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onExamEvaluateListener.onExamEvaluateFail(e);
                    }
                }
        );
    }
}

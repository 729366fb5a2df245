/*
 * Issues assessment requests: type list, type detail, factor list and order commit. Each call
 * posts through the inherited asyncBusinessRequester and returns the String it gives back. Each
 * also turns the reply into a success or fail callback. A reply whose success flag is false
 * becomes an exception built from its message. A transport failure is passed to the fail callback
 * unchanged.
 */
package com.hk1949.gdp.assessment.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.gdp.assessment.business.response.OnCommitAssessOrderListener;
import com.hk1949.gdp.assessment.business.response.OnGetAssessDetailListener;
import com.hk1949.gdp.assessment.business.response.OnGetAssessFactorListener;
import com.hk1949.gdp.assessment.business.response.OnGetAssessTypeListener;
import com.hk1949.gdp.assessment.data.model.AssessFactor;
import com.hk1949.gdp.assessment.data.model.AssessOrder;
import com.hk1949.gdp.assessment.data.model.AssessResult;
import com.hk1949.gdp.assessment.data.model.AssessType;
import com.hk1949.gdp.assessment.data.net.AssessFactorUrl;
import com.hk1949.gdp.assessment.data.net.AssessOrderUrl;
import com.hk1949.gdp.assessment.data.net.AssessTypeDictUrl;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;

import java.util.ArrayList;
import java.util.List;

public class AssessRequester extends BusinessRequester {

    /**
     * Posts with no body. A missing or unparsable data list is passed on as an empty list rather
     * than null.
     */
    public String queryAssessType(final OnGetAssessTypeListener onGetAssessTypeListener){
        String url = AssessTypeDictUrl.getAssessList();
        return asyncBusinessRequester.postViaHttp(url, null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse businessResponse = dataParser.parseObject(response,BusinessResponse.class);
                if (businessResponse.success()) {
                    // The data field is first pulled out as a raw string and then parsed a second
                    // time as a list of AssessType.
                    String data = dataParser.getValue(response, "data", String.class);
                    List<AssessType> assessTypeList = dataParser.parseList(data, AssessType.class);
                    if (assessTypeList == null) {
                        assessTypeList = new ArrayList<>();
                    }
                    onGetAssessTypeListener.onGetByFilterTypeSuccess(assessTypeList);
                }else{
                    onGetAssessTypeListener.onGetByFilterTypeFail(getErrorException(dataParser.getValue(response,"message",String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetAssessTypeListener.onGetByFilterTypeFail(e);
            }
        });
    }

    /**
     * The id only selects the URL; no body is sent, and the parsed AssessType from data is passed
     * on as is.
     */
    public String getAssessDetail(int id,final OnGetAssessDetailListener onGetAssessDetailListener){
        String url = AssessTypeDictUrl.getAssessDetail(id);
        return asyncBusinessRequester.postViaHttp(url, null, new OnRequestBusinessListener() {

            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse businessResponse = dataParser.parseObject(response,BusinessResponse.class);
                if (businessResponse.success()) {
                    String data = dataParser.getValue(response, "data", String.class);
                    AssessType model = dataParser.parseObject(data, AssessType.class);
                    onGetAssessDetailListener.onGetAssessDetailSuccess(model);
                }else{
                    onGetAssessDetailListener.onGetAssessDetailFail(getErrorException(dataParser.getValue(response,"message",String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetAssessDetailListener.onGetAssessDetailFail(e);
            }
        });
    }

    /**
     * Unlike the other methods, this one parses the whole reply in one asynchronous pass, into a
     * typed response wrapper.
     */
    public String getAssessFactor(int id,final OnGetAssessFactorListener onGetAssessFactorListener){
        String url = AssessFactorUrl.getAssessFactor(id);
        return asyncBusinessRequester.postViaHttp(url, null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // The anonymous subclass keeps the generic type, so list elements are parsed as
                // AssessFactor. Parsing runs asynchronously; a body that does not parse arrives
                // as null and is reported as a failure.
                dataParser.asyncParseObject(response, new GenericTypeWrapper<GenericBusinessResponse<List<AssessFactor>>>() {}.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object model) {
                        // The raw cast is needed because the deserializer hands back an Object.
                        // The data is then cast to the list type built above.
                        GenericBusinessResponse genericBusinessResponse = (GenericBusinessResponse)model;
                        if (genericBusinessResponse != null && genericBusinessResponse.success()) {
                            List<AssessFactor> assessFactorList = (List<AssessFactor>) genericBusinessResponse.getData();
                            if (assessFactorList == null) {
                                assessFactorList = new ArrayList<>();
                            }
                            onGetAssessFactorListener.onGetAssessFactorSuccess(assessFactorList);
                        } else {
                            onGetAssessFactorListener.onGetAssessFactorFail(getErrorException(genericBusinessResponse == null ? "解析失败" : genericBusinessResponse.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetAssessFactorListener.onGetAssessFactorFail(e);
            }
        });
    }


    /**
     * orderType only selects the URL. The order is serialized to JSON as the post body, and the
     * data of a successful reply is parsed as an AssessResult.
     */
    public String assessOrderCommit(String orderType,AssessOrder assessOrder,final OnCommitAssessOrderListener onCommitAssessOrderListener){
        String url = AssessOrderUrl.getAssessFactor(orderType);
        String JSONStr = dataParser.toDataStr(assessOrder);
        return asyncBusinessRequester.postViaHttp(url, JSONStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse businessResponse = dataParser.parseObject(response,BusinessResponse.class);
                if (businessResponse.success()) {
                    String data = dataParser.getValue(response, "data", String.class);
                    AssessResult assessResult = dataParser.parseObject(data, AssessResult.class);
                    onCommitAssessOrderListener.onCommitAssessOrderSuccess(assessResult);
                }else{
                    onCommitAssessOrderListener.onCommitAssessOrderFail(getErrorException(dataParser.getValue(response,"message",String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onCommitAssessOrderListener.onCommitAssessOrderFail(e);
            }
        });
    }

}

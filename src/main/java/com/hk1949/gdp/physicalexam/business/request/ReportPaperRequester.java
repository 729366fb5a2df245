/*
 * Loads the groups of a physical-exam report for one type id. The request body is an empty JSON
 * object. The reply's data payload is unwrapped from its objectList field into DictPhysicalGroup
 * items, which go to the listener; a refused or failed request goes to the fail callback instead.
 */
package com.hk1949.gdp.physicalexam.business.request;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportPaperListListener;
import com.hk1949.gdp.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.gdp.physicalexam.data.net.DicPhysicalUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportPaperRequester extends BusinessRequester {

    /**
     * 查询报告单分组列表
     */
    public String queryPhysicalGroups(String typeId
            , final OnGetReportPaperListListener onGetReportPaperListListener) {
        // No fields are set, so the body is the JSON text {} and typeId travels only in the URL.
        JSONObject jsonObject = new JSONObject();
        String jsonParam = jsonObject.toString();
        return asyncBusinessRequester.postViaHttp(
                DicPhysicalUrl.queryDicPhysical(typeId), jsonParam
                , new OnRequestBusinessListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse responseData = null;
                        responseData = dataParser.parseObject(response, BusinessResponse.class);
                        if (responseData.success()) {
                            String data = responseData.getData();
                            // The data payload wraps the list, and only its objectList array is
                            // parsed; {"objectList":[...],...}, for example, yields just that
                            // array.
                            String objectList = dataParser.getValue(data, "objectList", String.class);
                            List<DictPhysicalGroup> physicalGroups = dataParser.parseList(objectList, DictPhysicalGroup.class);
                            // A null parse result becomes an empty list, so the success callback
                            // never passes null.
                            if (physicalGroups == null)
                                physicalGroups = new ArrayList<DictPhysicalGroup>();
                            onGetReportPaperListListener.onGetReportPaperListSuccess(physicalGroups);
                        } else {
                            // For a refused request the message is taken from the "error" key of
                            // the raw response.
                            String msg = dataParser.getValue(response, "error", String.class);
                            Exception e = getErrorException(msg);
                            onGetReportPaperListListener.onGetReportPaperListFail(e);
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        // Transport failures are passed on unchanged, without any parsing.
                        onGetReportPaperListListener.onGetReportPaperListFail(e);
                    }
                });
    }

}

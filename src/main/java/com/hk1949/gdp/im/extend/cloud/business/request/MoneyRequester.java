/*
 * Sends a cloud gift record to the server and reports the outcome through an OnGiveCloudListener.
 * giveCloud serializes the record with dataParser, builds the save URL from the token and hands
 * both to asyncBusinessRequester.postViaHttp. The anonymous callback first decodes the response
 * envelope; if it reports success, the "data" field is parsed back into a CloudRecord. A
 * server-side refusal and a transport error both end in onGiveCloudFail.
 */
package com.hk1949.gdp.im.extend.cloud.business.request;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.im.extend.cloud.business.response.OnGiveCloudListener;
import com.hk1949.gdp.im.extend.cloud.data.model.CloudRecord;
import com.hk1949.gdp.im.extend.cloud.data.net.CloudUrl;

public class MoneyRequester  extends BusinessRequester {
    /**
     * 赠送彩云
     */
    public String giveCloud(String token, CloudRecord cloudRecord, final OnGiveCloudListener onGiveCloudListener) {
        String data = dataParser.toDataStr(cloudRecord);
        String url = CloudUrl.giveCloud(token);
        return asyncBusinessRequester.postViaHttp(url, data, new OnRequestBusinessListener() {

            @Override
            public void onBusinessSuccess(String result) {
                BusinessResponse businessResponse = dataParser.parseObject(result, BusinessResponse.class);
                if (businessResponse.success()) {
                    // The "data" field is read out as a string and parsed a second time, so the
                    // listener receives the server's returned record rather than the one that was
                    // sent.
                    String data = dataParser.getValue(result, "data", String.class);
                    CloudRecord cloudRecord = dataParser.parseObject(data, CloudRecord.class);
                    onGiveCloudListener.onGiveCloudSuccess(cloudRecord);
                } else {
                    // The server's message is wrapped by getErrorException, so callers handle
                    // refusals and transport errors through the same Exception path.
                    onGiveCloudListener.onGiveCloudFail(
                            getErrorException(businessResponse.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGiveCloudListener.onGiveCloudFail(e);
            }
        });
    }

}

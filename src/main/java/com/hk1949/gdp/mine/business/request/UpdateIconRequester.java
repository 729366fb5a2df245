/*
 * Sends a person's new picture path to the server and reports the outcome through a listener.
 * updatePersonIcon serializes the id and path into a map payload, posts it to the person-info URL
 * built from the token, and routes the asynchronous reply to the listener's success or failure
 * callback.
 */
package com.hk1949.gdp.mine.business.request;

import com.hk1949.gdp.account.data.net.PersonUrl;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.mine.business.response.OnUpdatePersonIconListener;

import java.util.HashMap;
import java.util.Map;

public class UpdateIconRequester extends BusinessRequester {

	public UpdateIconRequester() {

	}

	public String updatePersonIcon(String personIdNo, String picPath, String token, final OnUpdatePersonIconListener onUpdatePersonIconListener){
		Map<String, String> params = new HashMap<>();
		params.put("personIdNo",personIdNo);
		params.put("picPath",picPath);

		String dataStr = dataParser.toDataStr(params);
		
		String requestUrl = PersonUrl.updatePersonInfo(token);
		
		return asyncBusinessRequester.postViaHttp(requestUrl, dataStr, new OnRequestBusinessListener() {
			
			@Override
			public void onBusinessSuccess(String businessResponse) {
				// A reply that arrives can still carry a business failure, so the parsed success
				// flag decides which callback runs.
				BusinessResponse response = dataParser.parseObject(businessResponse, BusinessResponse.class);
				if(response.success()){
					onUpdatePersonIconListener.onUpdatePersonIconSuccess();
				}else{
					// 失败
					String error = dataParser.getValue(businessResponse, "error", String.class);
					Exception exception = getErrorException(error);
					onUpdatePersonIconListener.onUpdatePersonIconFail(exception);
				}
			}
			
			@Override
			public void onBusinessFail(Exception e) {
				onUpdatePersonIconListener.onUpdatePersonIconFail(e);
			}
		});
	}

}

/*
 * Submits a feedback entry for a person and reports the outcome through a listener.
 * saveFeedbackQuestion serializes the Feedback bean, posts it to a URL built from the person id,
 * and routes the asynchronous reply to the listener's success or failure callback.
 */
package com.hk1949.gdp.mine.helpandfeedback.business.request;

import com.hk1949.gdp.followup.data.model.ServicePlanCreate;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.mine.helpandfeedback.business.response.OnSaveFeedbackQuestionListener;
import com.hk1949.gdp.mine.helpandfeedback.data.model.Feedback;
import com.hk1949.gdp.mine.helpandfeedback.data.net.HelpAndFeedbackUrl;

public class FeedbackRequester extends BusinessRequester {

	public FeedbackRequester() {

	}

	/**
	 * The listener is final because the anonymous callback below captures it. The returned string
	 * is whatever postViaHttp returns.
	 */
	public String saveFeedbackQuestion(Feedback bean, String personId, final OnSaveFeedbackQuestionListener onSaveFeedbackQuestionListener) {
		String dataStr = dataParser.toDataStr(bean);

		String requestUrl = HelpAndFeedbackUrl.saveFeedbackQuestion(personId);
		
		return asyncBusinessRequester.postViaHttp(requestUrl, dataStr, new OnRequestBusinessListener() {

			@Override
			public void onBusinessSuccess(String businessResponse) {
				BusinessResponse response = dataParser.parseObject(businessResponse, BusinessResponse.class);
				boolean success = response.success();
				if (success) {
					ServicePlanCreate data = dataParser.parseObject(response.getData(), ServicePlanCreate.class);
					onSaveFeedbackQuestionListener.onSaveFeedbackQuestionSuccess();
				} else {
					// 失败
					String error = dataParser.getValue(businessResponse, "error", String.class);
					Exception exception = getErrorException(error);
					onSaveFeedbackQuestionListener.onSaveFeedbackQuestionFail(exception);
				}
			}

			@Override
			public void onBusinessFail(Exception e) {
				onSaveFeedbackQuestionListener.onSaveFeedbackQuestionFail(e);
			}
		});

	}
}

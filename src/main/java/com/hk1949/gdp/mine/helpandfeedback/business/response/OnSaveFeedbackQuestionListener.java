/*
 * Receives the result from FeedbackRequester: success, or a failure with its exception.
 */
package com.hk1949.gdp.mine.helpandfeedback.business.response;

public interface OnSaveFeedbackQuestionListener {
	public void onSaveFeedbackQuestionSuccess();
	public void onSaveFeedbackQuestionFail(Exception e);
}

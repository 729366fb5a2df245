package com.hk1949.gdp.mine.helpandfeedback.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

/**
 * 意见反馈请求体: the text, the uploaded picture URLs and who wrote it.
 */
public class Feedback extends DataModel {

    private String feedbackText;
    private List<String> feedbackPics;
    private String createPersonId;

    public String getFeedbackText() {
        return feedbackText;
    }

    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
    }

    public List<String> getFeedbackPics() {
        return feedbackPics;
    }

    public void setFeedbackPics(List<String> feedbackPics) {
        this.feedbackPics = feedbackPics;
    }

    public String getCreatePersonId() {
        return createPersonId;
    }

    public void setCreatePersonId(String createPersonId) {
        this.createPersonId = createPersonId;
    }
}

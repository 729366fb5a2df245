package com.hk1949.gdp.im.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * The payload of a card message in chat: a title and content, the page or id it opens, and for a
 * cloud gift the number of clouds.
 */
public class UrlMessage extends DataModel {

    private String title;
    private String content;
    private String targetURL;
    private String cloudNum;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public void setTargetURL(String targetURL) {
        this.targetURL = targetURL;
    }

    public String getCloudNum() {
        return cloudNum;
    }

    public void setCloudNum(String cloudNum) {
        this.cloudNum = cloudNum;
    }
}

package com.hk1949.gdp.im.extend.patientinfo.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.List;

/**
 * One section of a patient's details as the server sends it: the section title and its items,
 * each a label (key) and its value.
 */
public class PatientInfoBean extends DataModel {

    private String title;
    private List<ContentBean> content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public static class ContentBean extends DataModel {

        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

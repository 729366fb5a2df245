package com.hk1949.request;

import java.io.Serializable;

/**
 * One cached response body, stored by CacheUtil under a name derived from the URL and the request
 * body.
 */
public class JsonBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String json;

    public JsonBean(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}

package com.hk1949.gdp.im.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * The body of an app chat message, sent as JSON text: {"type":code,"data":payload}. Type 0 is
 * plain text (data a String); the other codes carry a UrlMessage (see HKEaseMobUtil).
 */
public class ChatMessage<T> extends DataModel {

    private int type;
    private T data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

/*
 * Mirrors the server's reply envelope but with data typed as T instead of raw JSON text, so a
 * single parse yields the payload. success() compares result with the same constant
 * BusinessResponse uses, so both envelopes agree on what counts as success; a null or missing
 * result counts as failure.
 */
package com.hk1949.gdp.global.data.model;

/**
 * The server's reply envelope with data already parsed as T. Parse it with
 * new GenericTypeWrapper&lt;GenericBusinessResponse&lt;T&gt;&gt;(){}.getType().
 */
public class GenericBusinessResponse<T> {

    private String result;
    private String message;
    private T data;
    private String errorcode;

    public boolean success() {
        return BusinessResponse.RESULT_SUCCESS.equals(result);
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }
}

package com.hk1949.gdp.global.data.model;

/**
 * The server's reply envelope: {"result":"success"|..., "message":..., "data":..., "errorcode":...}
 * plus "token" on log-in replies. data is kept as its raw JSON text, to be parsed by the caller.
 */
public class BusinessResponse {

    public static final String RESULT_SUCCESS = "success";

    private String result;
    private String message;
    private String data;
    private String errorcode;
    private String token;

    public boolean success() {
        return RESULT_SUCCESS.equals(result);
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * e.g. "ESYS0001" when the token is no longer valid.
     */
    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

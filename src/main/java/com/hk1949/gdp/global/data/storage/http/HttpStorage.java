/*
 * Wraps JsonRequestProxy to send POST or GET requests with a JSON string body, and turns each
 * response into an OnHttpStorageListener callback. A body whose "result" field equals "success"
 * goes to onHttpSuccess unchanged. Any other result goes to onHttpFail with an HttpException
 * carrying the "message" field, and transport errors fail with an HttpException that has no
 * message. After either callback, a body whose "errorcode" is ESYS0001 also logs the app out
 * through BaseApplication.
 */
package com.hk1949.gdp.global.data.storage.http;

import android.util.Log;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.request.JsonRequestProxy;

public class HttpStorage {

    /**
     * Comes from DataParserFactory and reads single top-level fields such as result, message and
     * errorcode out of the raw response string.
     */
    private DataParser dataParser;

    public HttpStorage(){
        dataParser = DataParserFactory.getDataParser();
    }

    public void post(String url, String params, final OnHttpStorageListener onHttpStorageListener){
        JsonRequestProxy requestProxy = new JsonRequestProxy(url);
        requestProxy.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(final String data) {
                Log.e("O_O", "HttpStorage onResult");
                String result = dataParser.getValue(data, "result", String.class);
                // The comparison is written as "success".equals(result), so a null result counts
                // as failure instead of throwing.
                if("success".equals(result)){
                    onHttpStorageListener.onHttpSuccess(data);
                } else{
                    String message = dataParser.getValue(data, "message", String.class);
                    onHttpStorageListener.onHttpFail(new HttpException(message));
                }

                // This check runs after the listener whether or not the result was success, so the
                // listener always sees the response before the logout.
                String errorcode = dataParser.getValue(data, "errorcode", String.class);
                if("ESYS0001".equals(errorcode)){
                    BaseApplication.getInstance().logoutFromApp();
                }
            }

            @Override
            public void onResponseError(final String error) {
                // The error text is dropped, so the listener only learns that the request failed.
                onHttpStorageListener.onHttpFail(new HttpException());
            }

            @Override
            public void onResponseSuccess(final String data) {
            }

            @Override
            public void onResponseLocal(final String data) {
            }
        });

        requestProxy.post(getParams(params));
    }

    /**
     * Same result handling as post, including the ESYS0001 logout check.
     */
    public void get(String url, String params, final OnHttpStorageListener onHttpStorageListener){
        JsonRequestProxy requestProxy = new JsonRequestProxy(url);
        requestProxy.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(final String data) {
                String result = dataParser.getValue(data, "result", String.class);
                if("success".equals(result)){
                    onHttpStorageListener.onHttpSuccess(data);
                } else{
                    String message = dataParser.getValue(data, "message", String.class);
                    onHttpStorageListener.onHttpFail(new HttpException(message));
                }

                // The same logout as post: AsyncBusinessRequester never sees an ESYS0001 body.
                if("ESYS0001".equals(dataParser.getValue(data, "errorcode", String.class))){
                    BaseApplication.getInstance().logoutFromApp();
                }
            }

            @Override
            public void onResponseError(final String error) {
                onHttpStorageListener.onHttpFail(new HttpException());
            }

            @Override
            public void onResponseSuccess(final String data) {
            }

            @Override
            public void onResponseLocal(final String data) {
            }
        });
        requestProxy.get(getParams(params));
    }

    /**
     * Null or empty params become "{}", so the proxy always receives a JSON object string. Any
     * other text is passed on unchanged.
     */
    private String getParams(String params){
        if(params == null || params.length() == 0){
            params = "{}";
        }
        return params;
    }
}

/*
 * Wraps three cloud-coin server calls: a user's coin balance at a hospital, the money value of one
 * coin, and a coin purchase. Each method builds a URL, posts through the inherited
 * asyncBusinessRequester and returns that call's String result. Each response callback parses a
 * BusinessResponse. On success it hands the extracted value to the listener; otherwise it turns
 * the server's message, or the transport exception, into the listener's failure call.
 */
package com.hk1949.gdp.physicalexam.business.request;

import com.hk1949.gdp.bean.CloudDetailBean;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.physicalexam.business.response.OnBuyCloudListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetCloudNumListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetCloudPriceListener;
import com.hk1949.gdp.url.URL;

public class ColorfulCloudRequester extends BusinessRequester {

    public String queryCloudCount(String userId, String hospitalId, final OnGetCloudNumListener onGetCloudNumListener){
        // The body is empty, and the URL builder takes the hospital id before the user id, the
        // reverse of this method's parameter order.
        final String url = URL.getCloudNumb(hospitalId, userId);
        return asyncBusinessRequester.postViaHttp(
                url,
                "",
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String business) {
                        BusinessResponse response =
                                dataParser.parseObject(business, BusinessResponse.class);
                        if(response.success()){
                            String data = response.getData();
                            // The balance arrives as the plain data string, so "120.0" becomes
                            // 120.0. A non-numeric or null data string makes Double.parseDouble
                            // throw inside this callback, and the listener then gets neither
                            // outcome from here.
                            double cloudNumber = Double.parseDouble(data);
                            onGetCloudNumListener.onGetCloudSuccess(cloudNumber);
                        }else {
                            // A server-side refusal is reported by reading the message field
                            // straight from the raw body and wrapping it through
                            // getErrorException.
                            onGetCloudNumListener.onGetCloudFail(getErrorException(
                                    dataParser.getValue(business, "message", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        // Transport failures skip parsing and reach the listener unchanged.
                        onGetCloudNumListener.onGetCloudFail(e);
                    }
                }
        );
    }

    public String pricePerCloud(String hospitalId, final OnGetCloudPriceListener onGetCloudPriceListener){
        // The literal 1 is passed through to the URL builder as given, and the request body is
        // empty.
        final String url = URL.queryCloudInfo(1, hospitalId);
        return asyncBusinessRequester.postViaHttp(
                url,
                "",
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String business) {
                        BusinessResponse response =
                                dataParser.parseObject(business, BusinessResponse.class);
                        if(response.success()){
                            // The per-coin value is read from the virtualCurrencyValue field of
                            // the data object and passed on as a boxed Double.
                            Double cloudPrice = dataParser.getValue(
                                    response.getData(),
                                    "virtualCurrencyValue",
                                    Double.class);
                            onGetCloudPriceListener.onGetCloudSuccess(cloudPrice);
                        }else {
                            onGetCloudPriceListener.onGetCloudFail(getErrorException(
                                    dataParser.getValue(business, "message", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetCloudPriceListener.onGetCloudFail(e);
                    }
                }
        );
    }

    public String buyCloud(String userId, CloudDetailBean cloudDetailBean, final OnBuyCloudListener onBuyCloudListener){
        String url = URL.purchaseCloud(userId);
        // The purchase details are serialized and sent as the request body.
        String data = dataParser.toDataStr(cloudDetailBean);
        return asyncBusinessRequester.postViaHttp(
                url,
                data,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String business) {
                        BusinessResponse response =
                                dataParser.parseObject(business, BusinessResponse.class);
                        if(response.success()){
                            //data需要再次解析
                            String dataStr = dataParser.getValue(business, "data", String.class);
                            // Here data holds an object rather than a number. The data field is
                            // therefore read from the raw body as a string and parsed a second
                            // time into a CloudDetailBean, and the listener receives this
                            // server-returned bean, not the one that was sent.
                            CloudDetailBean cloudDetailBean =
                                    dataParser.parseObject(dataStr, CloudDetailBean.class);

                            onBuyCloudListener.onGetCloudSuccess(cloudDetailBean);
                        }else {
                            // Unlike the other two calls, the failure text comes from the already
                            // parsed response's message, with no second lookup in the raw body.
                            onBuyCloudListener.onGetCloudFail(getErrorException(response.getMessage()));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onBuyCloudListener.onGetCloudFail(e);
                    }
                }
        );
    }
}

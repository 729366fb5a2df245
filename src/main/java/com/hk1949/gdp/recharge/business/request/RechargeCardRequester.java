/*
 * Sends recharge-card requests to the server and turns each reply into a listener callback. Each
 * public method builds a request string with the inherited dataParser, posts it through
 * asyncBusinessRequester to a URL from RechargeCardUrl, and returns the request id that
 * postViaHttp gives. In a reply, a "result" field equal to "success" leads to the success
 * callback. Any other value leads to the fail callback, with an exception made from the "message"
 * field. An exception reported by the requester itself goes to the same fail callback.
 */
package com.hk1949.gdp.recharge.business.request;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.recharge.business.response.OnBindCardListener;
import com.hk1949.gdp.recharge.business.response.OnQueryRechargeCardListener;
import com.hk1949.gdp.recharge.data.model.RechargeCard;
import com.hk1949.gdp.recharge.data.net.RechargeCardUrl;

import java.util.HashMap;
import java.util.Map;

public class RechargeCardRequester extends BusinessRequester {
    /**
     * 查询充值卡
     * @param card
     * @param onQueryRechargeCardListener
     * @return 请求Id
     */
    public String queryCard(RechargeCard card, final OnQueryRechargeCardListener onQueryRechargeCardListener){
        String requestData = dataParser.toDataStr(card);
        // The listener is declared final so that the anonymous callback object can call it.
        String requestId = asyncBusinessRequester.postViaHttp(RechargeCardUrl.queryCard(), requestData, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // The comparison is an exact string match and case-sensitive, so "SUCCESS" or "
                // success" goes to the fail branch.
                String result = dataParser.getValue(response, "result", String.class);
                if("success".equals(result)){
                    String data = dataParser.getValue(response, "data", String.class);
                    // This local card is a new object parsed from the "data" string of the reply
                    // and hides the parameter of the same name, so the card that was sent in is
                    // left unchanged.
                    RechargeCard card = dataParser.parseObject(data, RechargeCard.class);
                    onQueryRechargeCardListener.onQuerySuccess(card);
                }else{
                    String message = dataParser.getValue(response, "message", String.class);
                    // The inherited getErrorException wraps the server's message, so that server
                    // refusals and requester errors both reach onQueryFail as an Exception.
                    onQueryRechargeCardListener.onQueryFail(getErrorException(message));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                // Requester errors and server refusals use the same callback, so a listener can
                // tell them apart only by the exception it receives.
                onQueryRechargeCardListener.onQueryFail(e);
            }
        });
        return requestId;
    }

    /**
     * 绑定卡
     * @param token
     * @param card
     * @param onBindCardListener
     * @return 请求Id
     */
    public String bindCard(String token, RechargeCard card, final OnBindCardListener onBindCardListener){
        String requestData = dataParser.toDataStr(card);
        // The token travels in the URL query string and the card travels in the body.
        String requestId = asyncBusinessRequester.postViaHttp(RechargeCardUrl.bindCard(token), requestData, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                String result = dataParser.getValue(response, "result", String.class);
                // A successful bind returns no data. Only the "result" field is read, and any
                // "data" in the reply is ignored.
                if("success".equals(result)){
                    onBindCardListener.onBindSuccess();
                }else{
                    String message = dataParser.getValue(response, "message", String.class);
                    onBindCardListener.onBindFail(getErrorException(message));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onBindCardListener.onBindFail(e);
            }
        });
        return requestId;
    }

    /**
     * 绑定卡
     * @param token
     * @param shortUrl 卡的短网址
     * @param onBindCardListener
     * @return 请求Id
     */
    public String bindCard(String token, String shortUrl, final OnBindCardListener onBindCardListener){
        Map<String, String> dataMap = new HashMap<>();
        // The body is a one-entry map under the key "shortURL" instead of a card. It is posted to
        // the same bindCard URL as the card overload, and a null shortUrl is stored as a null
        // value, which HashMap accepts.
        dataMap.put("shortURL", shortUrl);
        String requestData = dataParser.toDataStr(dataMap);
        String requestId = asyncBusinessRequester.postViaHttp(RechargeCardUrl.bindCard(token), requestData, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // Reply handling repeats the card overload line for line.
                String result = dataParser.getValue(response, "result", String.class);
                if("success".equals(result)){
                    onBindCardListener.onBindSuccess();
                }else{
                    String message = dataParser.getValue(response, "message", String.class);
                    onBindCardListener.onBindFail(getErrorException(message));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onBindCardListener.onBindFail(e);
            }
        });
        return requestId;
    }
}

/*
 * Sends and checks verification codes for a mobile number. The three send methods differ only in
 * the getType value: "2" for adding a family member, "7" for login, and a caller-chosen value for
 * a forgotten password. All three share sendVerifyCode, which passes the body through
 * AesUtil.encrypt before posting. verify posts the phone and code as plain JSON. getCode posts the
 * whole VerifyCode object, not passed through AesUtil, to the same send URL. Responses are read
 * with getValue on the "result" and "message" keys, except in getCode, which uses a
 * BusinessResponse and the "error" key.
 */
package com.hk1949.gdp.account.business.request;

import com.hk1949.gdp.account.business.response.OnSendVerifyCodeListener;
import com.hk1949.gdp.account.business.response.OnVerifyListener;
import com.hk1949.gdp.account.data.model.VerifyCode;
import com.hk1949.gdp.account.data.net.VerifyCodeUrl;
import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.physicalexam.business.response.OnGetCodeListener;
import com.hk1949.gdp.utils.AesUtil;

import java.util.HashMap;
import java.util.Map;

public class VerifyCodeRequester extends BusinessRequester {
    public String sendAddFamilyMemberVerifyCode(String phoneNum,
                                                OnSendVerifyCodeListener onSendVerifyCodeListener) {
        return sendVerifyCode(phoneNum, "2", onSendVerifyCodeListener);
    }

    /**
     * 发送登录验证码
     */
    public String sendLoginVerifyCode(String phoneNum,
                                                OnSendVerifyCodeListener onSendVerifyCodeListener) {
        return sendVerifyCode(phoneNum, "7", onSendVerifyCodeListener);
    }

    /**
     * 发送忘记密码验证码
     */
    public String sendForgetPasswordVerifyCode(String mobilePhone, String getType,
                    OnSendVerifyCodeListener onSendVerifyCodeListener) {
        return sendVerifyCode(mobilePhone, getType, onSendVerifyCodeListener);
    }

    private String sendVerifyCode(String phoneNum, String getType,
                                  final OnSendVerifyCodeListener onSendVerifyCodeListener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("mobilephone", phoneNum);
        reqMap.put("getType", getType);
        String body = dataParser.toDataStr(reqMap);
        // Of the requests here, only the send path goes through AesUtil.encrypt.
        String encryptBody = AesUtil.encrypt(body);
        return asyncBusinessRequester.postViaHttp(VerifyCodeUrl.sendCode(), encryptBody,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseBody) {
                        // Calling equals on the constant handles a null from getValue, so a
                        // missing or unparseable "result" falls into the failure branch.
                        if ("success".equals(dataParser.getValue(responseBody, "result", String.class))) {
                            onSendVerifyCodeListener.onSendVerifyCodeSuccess();
                        } else {
                            // The failure text comes from a second full parse of the same body,
                            // reading the "message" key.
                            onSendVerifyCodeListener.onSendVerifyCodeFail(
                                    getErrorException(dataParser.getValue(responseBody,
                                            "message", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onSendVerifyCodeListener.onSendVerifyCodeFail(e);
                    }
                });
    }

    public String verify(VerifyCode verifyCode, final OnVerifyListener onVerifyListener) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("mobilephone", verifyCode.getMobilephone());
        reqMap.put("code", verifyCode.getVerifyCode());
        String body = dataParser.toDataStr(reqMap);
        return asyncBusinessRequester.postViaHttp(VerifyCodeUrl.confirmCode(), body,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseBody) {
                        // Uses the same result and message check as sendVerifyCode, against the
                        // confirm URL.
                        if ("success".equals(dataParser.getValue(responseBody, "result", String.class))) {
                            onVerifyListener.onVerifySuccess();
                        } else {
                            onVerifyListener.onVerifyFail(
                                    getErrorException(dataParser.getValue(responseBody, "message",
                                    String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onVerifyListener.onVerifyFail(e);
                    }
                });
    }

    public String getCode(VerifyCode verifyCode, final OnGetCodeListener onGetCodeListener) {
        // Serialises the entire VerifyCode object, so the body's field names follow that class's
        // properties rather than the mobilephone and getType keys used above.
        String body = dataParser.toDataStr(verifyCode);
        return asyncBusinessRequester.postViaHttp(VerifyCodeUrl.sendCode(), body,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseBody) {
                        BusinessResponse businessResponse
                                = dataParser.parseObject(responseBody, BusinessResponse.class);
                        // Success is judged by the envelope's flag, but the error text is read
                        // from the raw "error" key rather than from the envelope's message.
                        if(businessResponse.success()) {
                            onGetCodeListener.onGetCodeSuccess();
                        } else {
                            onGetCodeListener.onGetCodeFail(
                                    getErrorException(dataParser.getValue(responseBody, "error",
                                            String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetCodeListener.onGetCodeFail(e);
                    }
                });
    }

}

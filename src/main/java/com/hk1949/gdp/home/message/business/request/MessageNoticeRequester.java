/*
 * Wraps four message-notice calls on the patient "personmessage" endpoints: list notices, delete
 * one, mark one read, and check for unread ones. Each method builds its URL from the token,
 * sometimes serializes a receivePersonId body with dataParser, and hands both to
 * asyncBusinessRequester with an anonymous OnRequestBusinessListener. That listener parses the
 * reply into a BusinessResponse. When success() holds, it converts the data part and calls the
 * caller's success callback; otherwise it reads the top-level "error" field, passes it through
 * getErrorException and calls the fail callback. Transport failures reach the fail callback
 * unchanged, and each method returns what asyncBusinessRequester returns for the request.
 */
package com.hk1949.gdp.home.message.business.request;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.home.message.business.response.OnDeleteMessageNoticeListener;
import com.hk1949.gdp.home.message.business.response.OnGetMessageNoticeListListener;
import com.hk1949.gdp.home.message.business.response.OnGetMessageUnReadListener;
import com.hk1949.gdp.home.message.business.response.OnSetMessageNoticeReadListener;
import com.hk1949.gdp.home.message.data.model.MessageNotice;
import com.hk1949.gdp.home.message.data.net.PatientMessageNoticeUrl;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageNoticeRequester extends BusinessRequester {

    /**
     * Posts {"receivePersonId": id} and reports the notices found under "objectList" in the
     * response data, parsed as MessageNotice objects.
     */
    public String queryDoctorMessageNoticeList(String token, int receivePersonId, final OnGetMessageNoticeListListener onGetMessageNoticeListListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("receivePersonId", receivePersonId);
        String data = dataParser.toDataStr(params);
        return asyncBusinessRequester.postViaHttp(PatientMessageNoticeUrl.queryAllMessageNotice(token), data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String resultStr) {
                BusinessResponse resultData = dataParser.parseObject(resultStr, BusinessResponse.class);
                if (resultData.success()) {
                    // The list sits under "objectList" inside the data part, so it is pulled out
                    // as a string before being parsed into objects.
                    String objectListStr = dataParser.getValue(resultData.getData(), "objectList", String.class);
                    List<MessageNotice> messageList = dataParser.parseList(objectListStr, MessageNotice.class);
                    // A null parse result becomes an empty list, so on this success path the
                    // listener never receives null.
                    if (messageList == null) {
                        messageList = new ArrayList<>();
                    }
                    onGetMessageNoticeListListener.onGetMessageNoticeListSuccess(messageList);
                } else {
                    // The error text is read from the raw response string, not from the data part.
                    onGetMessageNoticeListListener.onGetMessageNoticeListFail(getErrorException(dataParser.getValue(resultStr, "error", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetMessageNoticeListListener.onGetMessageNoticeListFail(e);
            }
        });
    }

    /**
     * Issues a GET with no body; the message id and token travel in the URL path and query.
     */
    public String deleteMessageById(int messageId, String token, final OnDeleteMessageNoticeListener onDeleteMessageNoticeListener) {

        return asyncBusinessRequester.getViaHttp(PatientMessageNoticeUrl.deleteMessageNotice(messageId, token), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String resultStr) {
                BusinessResponse resultData = dataParser.parseObject(resultStr, BusinessResponse.class);
                if (resultData.success()) {
                    onDeleteMessageNoticeListener.onDeleteMessageNoticeSuccess();
                } else {
                    onDeleteMessageNoticeListener.onDeleteMessageNoticeFail(getErrorException(dataParser.getValue(resultStr, "error", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onDeleteMessageNoticeListener.onDeleteMessageNoticeFail(e);
            }
        });
    }

    /**
     * Marking read is a GET on the "updateReadStatus/{id}" URL; on success the data part is parsed
     * into the MessageNotice handed to the listener.
     */
    public String setMessageRead(int messageId, String token, final OnSetMessageNoticeReadListener onSetMessageNoticeReadListener) {

        return asyncBusinessRequester.getViaHttp(PatientMessageNoticeUrl.queryMessageContent(messageId, token), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String resultStr) {
                BusinessResponse resultData = dataParser.parseObject(resultStr, BusinessResponse.class);
                if (resultData.success()) {
                    MessageNotice model = dataParser.parseObject(resultData.getData(), MessageNotice.class);
                    onSetMessageNoticeReadListener.onSetMessageNoticeReadSuccess(model);
                } else {
                    onSetMessageNoticeReadListener.onSetMessageNoticeReadFail(getErrorException(dataParser.getValue(resultStr, "error", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onSetMessageNoticeReadListener.onSetMessageNoticeReadFail(e);
            }
        });
    }


    /**
     * Posts the same receivePersonId body as the list query and reduces the returned unread count
     * to a yes/no flag.
     */
    public String getDoctorUnReadMessage(String token, int receivePersonId, final OnGetMessageUnReadListener onGetMessageUnReadListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("receivePersonId", receivePersonId);
        String data = dataParser.toDataStr(params);
        return asyncBusinessRequester.postViaHttp(PatientMessageNoticeUrl.queryDoctorUnReadMessage(token), data, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String resultStr) {
                BusinessResponse resultData = dataParser.parseObject(resultStr, BusinessResponse.class);
                if (resultData.success()) {
                    String data = resultData.getData();
                    // A null or empty count, or one of zero or less, means no unread messages; for
                    // example data "3" gives true and "0" gives false.
                    if (StringUtil.isNull(data) || Integer.parseInt(data) <= 0) {
                        onGetMessageUnReadListener.onGetMessageUnReadSuccess(false);
                    } else {
                        onGetMessageUnReadListener.onGetMessageUnReadSuccess(true);
                    }
                } else {
                    onGetMessageUnReadListener.onGetMessageUnReadFail(getErrorException(dataParser.getValue(resultStr, "error", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetMessageUnReadListener.onGetMessageUnReadFail(e);
            }
        });
    }
}

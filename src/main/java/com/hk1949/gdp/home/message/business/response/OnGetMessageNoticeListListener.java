/*
 * Receives the message notice list on success, or the exception describing the failure.
 */
package com.hk1949.gdp.home.message.business.response;

import com.hk1949.gdp.home.message.data.model.MessageNotice;

import java.util.List;

public interface OnGetMessageNoticeListListener {

    void onGetMessageNoticeListSuccess(List<MessageNotice> messageList);

    void onGetMessageNoticeListFail(Exception e);
}

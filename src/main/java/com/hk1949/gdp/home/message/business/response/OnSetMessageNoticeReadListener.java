/*
 * Receives the MessageNotice returned after marking it read, or the failure cause.
 */
package com.hk1949.gdp.home.message.business.response;

import com.hk1949.gdp.home.message.data.model.MessageNotice;

public interface OnSetMessageNoticeReadListener {

    void onSetMessageNoticeReadSuccess(MessageNotice model);

    void onSetMessageNoticeReadFail(Exception e);
}

/*
 * Callback pair reporting whether deleting a message notice succeeded or failed.
 */
package com.hk1949.gdp.home.message.business.response;

public interface OnDeleteMessageNoticeListener {

    void onDeleteMessageNoticeSuccess();

    void onDeleteMessageNoticeFail(Exception e);
}

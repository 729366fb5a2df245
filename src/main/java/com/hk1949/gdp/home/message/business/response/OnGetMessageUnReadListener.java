/*
 * Reports whether unread messages exist, judged from the server's unread count, or the failure.
 */
package com.hk1949.gdp.home.message.business.response;

public interface OnGetMessageUnReadListener {

    /**
     * @param isRead 是否有未读消息
     */
    void onGetMessageUnReadSuccess(boolean isRead);

    void onGetMessageUnReadFail(Exception e);
}

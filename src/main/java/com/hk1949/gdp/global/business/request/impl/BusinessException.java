/*
 * Checked exception carrying the server's failure explanation as its message.
 */
package com.hk1949.gdp.global.business.request.impl;

/**
 * 业务请求失败：服务器答复了失败，消息为其错误说明。
 */
public class BusinessException extends Exception {

    public BusinessException(String message) {
        super(message);
    }
}

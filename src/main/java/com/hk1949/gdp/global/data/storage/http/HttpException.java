/*
 * Checked exception for network failures; its two constructors decide whether a message is
 * carried.
 */
package com.hk1949.gdp.global.data.storage.http;

/**
 * 网络存取失败：有消息时为服务器的错误说明，传输错误时没有消息。
 */
public class HttpException extends Exception {

    public HttpException() {
        super();
    }

    public HttpException(String message) {
        super(message);
    }
}

/*
 * Checked exception signalling a file read or write failure, with no message.
 */
package com.hk1949.gdp.global.data.storage.file;

/**
 * 文件读写失败。
 */
public class FileException extends Exception {

    public FileException() {
        super();
    }
}

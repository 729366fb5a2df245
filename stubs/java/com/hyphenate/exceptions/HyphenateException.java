package com.hyphenate.exceptions;

/**
 * Stand-in for the Hyphenate chat SDK's HyphenateException: a failed chat call with its error
 * code and description.
 */
public class HyphenateException extends Exception {

    private final int errorCode;

    public HyphenateException(String description) {
        this(-1, description);
    }

    public HyphenateException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return getMessage();
    }
}

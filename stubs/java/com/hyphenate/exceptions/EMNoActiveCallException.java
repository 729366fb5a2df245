package com.hyphenate.exceptions;

/**
 * Stand-in for the Hyphenate chat SDK's EMNoActiveCallException: answering or ending a call when
 * there is none.
 */
public class EMNoActiveCallException extends HyphenateException {

    public EMNoActiveCallException(String description) {
        super(description);
    }
}

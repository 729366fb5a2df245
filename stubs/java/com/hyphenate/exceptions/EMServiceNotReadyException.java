package com.hyphenate.exceptions;

/**
 * Stand-in for the Hyphenate chat SDK's EMServiceNotReadyException: a call cannot be made, for
 * example before log-in or while another call is going on.
 */
public class EMServiceNotReadyException extends HyphenateException {

    public EMServiceNotReadyException(String description) {
        super(description);
    }
}

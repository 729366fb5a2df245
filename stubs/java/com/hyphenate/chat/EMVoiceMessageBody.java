package com.hyphenate.chat;

import java.io.File;

/**
 * Stand-in for the Hyphenate chat SDK's EMVoiceMessageBody: a recorded voice file and its length
 * in seconds.
 */
public class EMVoiceMessageBody extends EMMessageBody {

    private final File localFile;
    private final int length;

    public EMVoiceMessageBody(File localFile, int length) {
        this.localFile = localFile;
        this.length = length;
    }

    public String getLocalUrl() {
        return localFile.getAbsolutePath();
    }

    public int getLength() {
        return length;
    }
}

package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK's EMCallSession: the current call, with the other party,
 * whether it is a voice or video call, who started it and the extension text the caller sent.
 */
public class EMCallSession {

    enum Type {
        VOICE, VIDEO
    }

    private final String remoteName;
    private final Type type;
    private final boolean incoming;
    private final String ext;
    private boolean accepted;

    EMCallSession(String remoteName, Type type, boolean incoming, String ext) {
        this.remoteName = remoteName;
        this.type = type;
        this.incoming = incoming;
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }

    String getRemoteName() {
        return remoteName;
    }

    Type getType() {
        return type;
    }

    boolean isIncoming() {
        return incoming;
    }

    boolean isAccepted() {
        return accepted;
    }

    void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}

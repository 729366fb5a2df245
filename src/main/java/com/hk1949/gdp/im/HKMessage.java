package com.hk1949.gdp.im;

import java.io.Serializable;

/**
 * A chat message as the app shows it, taken from the IM backend's message: who sent it, when
 * (milliseconds since the epoch), its kind and, for text, the text's bytes.
 */
public class HKMessage implements Serializable {

    public enum Type {
        TEXT, IMAGE, VIDEO, VIDEO_SM, AUDIO_SM, KEFU_PINGJIA
    }

    private String sender;
    private long time;
    private Type type;
    private byte[] message;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public byte[] getMessage() {
        return message;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }
}

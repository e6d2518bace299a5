package com.selrero.chat.bean;

/**
 * The content of a room message: {text, uuid}.
 */
public class ReceiveMsg {

    /**
     * There are no setters or constructor, so both fields stay null unless something writes the
     * fields directly.
     */
    private String text;
    private String uuid;

    public String getText() {
        return text;
    }

    public String getUuid() {
        return uuid;
    }
}

package com.selrero.chat.bean;

/**
 * A message's type, as JavaScript sends it in messageType and as the database stores it.
 */
public enum MessageType {
    /**
     * The numbers are the values sent and stored. Reordering the constants is harmless, but
     * changing a number misreads saved messages.
     */
    MESSAGE_UNKNOWN(0),
    MESSAGE_TEXT(1),
    MESSAGE_IMAGE(2),
    MESSAGE_AUDIO(3),
    MESSAGE_LOCATION(4),
    MESSAGE_VIDEO(5),
    MESSAGE_RECALL(6),
    MESSAGE_GROUP_NOTIFICATION(7);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type of the value; MESSAGE_UNKNOWN for a value that has none. */
    public static MessageType getByValue(int value) {
        for (MessageType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return MESSAGE_UNKNOWN;
    }
}

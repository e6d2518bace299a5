package com.selrero.push;

import com.facebook.react.bridge.WritableMap;

/**
 * A push event for JavaScript, posted on EventBus: its event name and its map.
 */
public class Message {

    private final String name;
    private final WritableMap params;

    /**
     * name is the event JavaScript listens for, and params is the payload emitted with it.
     */
    public Message(String name, WritableMap params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public WritableMap getParams() {
        return params;
    }
}

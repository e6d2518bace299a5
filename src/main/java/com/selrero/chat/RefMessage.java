/*
 * Shared static map from integer keys to IRefMessage callbacks.
 */
package com.selrero.chat;

import java.util.HashMap;
import java.util.Map;

public class RefMessage {
    public static Map<Integer, IRefMessage> list = new HashMap<>();
}

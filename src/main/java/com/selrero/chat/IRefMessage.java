/*
 * Callback type with a single method that takes and returns nothing.
 */
package com.selrero.chat;

public interface IRefMessage {
    void message();
}

/*
 * Single callback that DBAsyncTask runs off the UI thread with its arguments.
 */
package com.selrero.chat.db;

public interface IDBTask{
    void exec(Object... parameters);
}

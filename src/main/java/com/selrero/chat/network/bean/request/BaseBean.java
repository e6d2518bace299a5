/*
 * Request beans inherit a toString that serializes their own fields to JSON with Gson.
 */
package com.selrero.chat.network.bean.request;

import com.google.gson.Gson;

public class BaseBean {
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

package com.common;

import org.json.JSONObject;

/**
 * A push payload: {push_type, title, content, is_clearable, is_vibrate, is_ring, package_name, app_params}.
 */
public class PushInfo {

    private final JSONObject json;

    public PushInfo(JSONObject json) {
        this.json = json;
    }

    /**
     * 0 when push_type is missing or not a number.
     */
    public int getType() {
        return json.optInt("push_type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getContent() {
        return json.optString("content");
    }

    public boolean isClearable() {
        // Clearable unless the payload says otherwise; vibrate and ring default to false.
        return json.optBoolean("is_clearable", true);
    }

    public boolean isVibrate() {
        return json.optBoolean("is_vibrate");
    }

    public boolean isRing() {
        return json.optBoolean("is_ring");
    }

    public String getPackageName() {
        // An empty string when package_name is missing.
        return json.optString("package_name");
    }

    /**
     * The app_params JSON text, or the literal "null" when the payload has none.
     */
    public String getOptionParams() {
        return json.optString("app_params", "null");
    }

    /**
     * The payload as JSON text.
     */
    @Override
    public String toString() {
        return json.toString();
    }
}

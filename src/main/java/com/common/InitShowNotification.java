/*
 * Gson target for a whole push message JSON, read by notificationAndBadger to build the
 * received-notification event and the saved badge snapshot.
 */
package com.common;

/**
 * 接收到消息通知解析成的对象
 */
public class InitShowNotification {

    /**
     * Gson matches these fields by their exact names, so renaming one, for example push_type to
     * pushType, stops that JSON key from being read and leaves the default value.
     */
    private int push_type;
    private String title;
    /**
     * Parsed again as JSON in notificationAndBadger; a cmd key inside it suppresses the system
     * notification.
     */
    private String content;
    private boolean is_clearable;
    private boolean is_vibrate;
    private boolean is_ring;
    /**
     * Held as a raw string and turned into InitOptionParams in a second Gson pass; null when the
     * key is absent or JSON null.
     */
    private String app_params;


    public int getPush_type() {
        return push_type;
    }

    public void setPush_type(int push_type) {
        this.push_type = push_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean is_clearable() {
        return is_clearable;
    }

    public void setIs_clearable(boolean is_clearable) {
        this.is_clearable = is_clearable;
    }

    public boolean is_vibrate() {
        return is_vibrate;
    }

    public void setIs_vibrate(boolean is_vibrate) {
        this.is_vibrate = is_vibrate;
    }

    public boolean is_ring() {
        return is_ring;
    }

    public void setIs_ring(boolean is_ring) {
        this.is_ring = is_ring;
    }

    public String getApp_params() {
        return app_params;
    }

    public void setApp_params(String app_params) {
        this.app_params = app_params;
    }


    @Override
    public String toString() {
        return "InitShowNotification{" +
                "push_type=" + push_type +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", is_clearable=" + is_clearable +
                ", is_vibrate=" + is_vibrate +
                ", is_ring=" + is_ring +
                ", app_params='" + app_params + '\'' +
                '}';
    }
}

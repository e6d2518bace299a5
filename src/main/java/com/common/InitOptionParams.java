/*
 * Gson target for the app_params JSON string of a push message; its pa, ac, badge and un values
 * are copied onto event maps, preferences and the message-status reports.
 */
package com.common;

/**
 * app_params解析成的对象
 */
public class InitOptionParams {

    private String pa;
    private String ac;
    /**
     * An int, so a missing badge key parses as 0 rather than null.
     */
    private int badge;
    private String un;


    public String getPa() {
        return pa;
    }

    public void setPa(String pa) {
        this.pa = pa;
    }

    public String getAc() {
        return ac;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public String getUn() {
        return un;
    }

    public void setUn(String un) {
        this.un = un;
    }


    @Override
    public String toString() {
        return "InitOptionParams{" +
                "pa='" + pa + '\'' +
                ", ac='" + ac + '\'' +
                ", badge=" + badge +
                ", un='" + un + '\'' +
                '}';
    }
}

/*
 * Second Gson target for the same top-level map, whose NativeMap field is read as ShareData to
 * reach the layout settings.
 */
package com.selrero.yuanxinkit.bean;

public class ShareMap {

    /**
     * Same JSON key as ShareList.NativeMap but typed as ShareData, so only Layout is kept.
     */
    private ShareData NativeMap;

    public ShareData getNativeMap() {
        return NativeMap;
    }

    public void setNativeMap(ShareData NativeMap) {
        this.NativeMap = NativeMap;
    }

    @Override
    public String toString() {
        return "ShareMap{" +
                "NativeMap=" + NativeMap +
                '}';
    }

    public ShareMap(ShareData NativeMap) {
        this.NativeMap = NativeMap;
    }

    public ShareMap() {
    }
}

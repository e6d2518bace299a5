/*
 * Gson target for the NativeMap object in BouncedModule's share-map parse, holding only its Layout
 * settings.
 */
package com.selrero.yuanxinkit.bean;

public class ShareData {

    /**
     * The field name must stay Layout to match the JSON key Gson reads.
     */
    private SharePattern Layout;

    public SharePattern getLayout() {
        return Layout;
    }

    public void setLayout(SharePattern Layout) {
        this.Layout = Layout;
    }

    @Override
    public String toString() {
        return "ShareData{" +
                "Layout=" + Layout +
                '}';
    }

    public ShareData(SharePattern Layout) {
        this.Layout = Layout;
    }

    public ShareData() {
    }
}

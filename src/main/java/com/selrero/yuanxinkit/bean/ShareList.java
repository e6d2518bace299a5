/*
 * Gson target for the top level of the bridge map in BouncedModule, keeping only NativeMap with
 * the share items.
 */
package com.selrero.yuanxinkit.bean;

public class ShareList {


    /**
     * Named NativeMap to match the key in the serialized bridge map; renaming it breaks the parse.
     */
    private ShareListItem NativeMap;

    public ShareListItem getNativeMap() {
        return NativeMap;
    }

    public void setNativeMap(ShareListItem NativeMap) {
        this.NativeMap = NativeMap;
    }


    @Override
    public String toString() {
        return "ShareList{" +
                "NativeMap=" + NativeMap +
                '}';
    }

    public ShareList(ShareListItem NativeMap) {
        this.NativeMap = NativeMap;
    }

    public ShareList() {
    }
}

package com.selrero.yuanxinkit.bean;

import java.util.List;

/**
 * The share request's Items; the field name matches the JSON key that Gson reads into it.
 */
public class ShareListItem {

    private List<ShareMessage> Items;

    public List<ShareMessage> getItems() {
        return Items;
    }
}

/*
 * Paging request body with a page index and size. Gson also writes these inherited fields into the
 * JSON of subclasses.
 */
package com.selrero.chat.network.bean.request;

public class PageBean extends BaseBean {
    /**
     * Neither value is range-checked, so zero or negative numbers are sent unchanged.
     */
    public PageBean(int pageIndex, int pageSize) {
        PageIndex = pageIndex;
        PageSize = pageSize;
    }

    //页码
    private int PageIndex;
    //分页大小
    private int PageSize;

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }
}

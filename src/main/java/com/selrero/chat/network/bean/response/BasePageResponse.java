/*
 * Holds four integer paging values with plain getters and setters, and offers a static helper that
 * builds a ParameterizedType at runtime; BaseResponse extends this class, so every BaseResponse
 * carries these values next to its payload.
 */
package com.selrero.chat.network.bean.response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class BasePageResponse {

    /**
     * 当前页
     */
    private int PageIndex;
    /**
     * 记录条数
     */
    private int TotalCount;
    /**
     * 每页大小
     */
    private int PageSize;
    /**
     * 页数
     */
    private int PageCount;

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getPageCount() {
        return PageCount;
    }

    public void setPageCount(int pageCount) {
        PageCount = pageCount;
    }

    /**
     * Returns an anonymous ParameterizedType with raw as its raw type and the args array itself as
     * its arguments, e.g. type(BaseResponse.class, Users.class) describes BaseResponse<Users>.
     */
    public static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                // A null owner marks the described type as top-level rather than nested.
                return null;
            }

            public Type getRawType() {
                return raw;
            }
        };
    }
}

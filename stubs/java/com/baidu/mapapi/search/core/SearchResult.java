/* Stand-in for the Baidu map search SDK (it needs Baidu's servers and a key): only the members this project calls. */
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}

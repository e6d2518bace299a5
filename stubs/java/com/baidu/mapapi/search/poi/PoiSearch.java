/* Stand-in for the Baidu map search SDK (it needs Baidu's servers and a key): only the members this project calls. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Searches the place table by keyword (in the name) and city, bounds or distance, one page at a time. */
public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    private static List<PoiInfo> pois(List<JsonObject> places) {
        List<PoiInfo> found = new ArrayList<>();
        for (JsonObject place : places) {
            found.add(Places.poi(place));
        }
        return found;
    }

    private boolean deliver(List<PoiInfo> found, int pageNum, int pageCapacity) {
        final PoiResult result = new PoiResult();
        result.pois = new ArrayList<>(Places.page(found, pageNum, pageCapacity));
        result.error = result.pois.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        Places.later(() -> {
            if (listener != null) { // a destroyed search answers nothing
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        // Unlike the Baidu SDK, which asks Baidu's servers, this stub matches the keyword against
        // a local place table and then keeps only places whose city equals the option's city
        // exactly.
        List<PoiInfo> found = pois(Places.matching(option.keyword));
        for (int i = found.size() - 1; i >= 0; i--) {
            if (!found.get(i).city.equals(option.city)) {
                found.remove(i);
            }
        }
        return deliver(found, option.pageNum, option.pageCapacity);
    }

    public boolean searchInBound(PoiBoundSearchOption option) {
        List<PoiInfo> found = pois(Places.matching(option.keyword));
        for (int i = found.size() - 1; i >= 0; i--) {
            if (!option.bound.contains(found.get(i).location)) {
                found.remove(i);
            }
        }
        return deliver(found, option.pageNum, option.pageCapacity);
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        return deliver(pois(Places.nearby(option.keyword, option.location, option.radius,
                option.sortType == PoiSortType.distance_from_near_to_far)), option.pageNum, option.pageCapacity);
    }

    public void destroy() {
        listener = null;
    }
}

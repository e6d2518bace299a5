/* Stand-in for the Baidu map search SDK (it needs Baidu's servers and a key): only the members this project calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;
import com.google.gson.JsonObject;

/** Geocoding matches the address among the city's places; reverse geocoding takes the nearest place. */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        for (JsonObject place : Places.all()) {
            String address = place.get("address").getAsString();
            if (result.address == null && place.get("city").getAsString().equals(option.city) && option.address != null
                    && !option.address.isEmpty() && (address.contains(option.address) || place.get("name").getAsString().equals(option.address))) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
                result.address = address;
                result.location = Places.location(place);
            }
        }
        Places.later(() -> {
            if (listener != null) { // a destroyed search answers nothing
                listener.onGetGeoCodeResult(result);
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        JsonObject nearest = null;
        for (JsonObject place : Places.all()) {
            if (nearest == null || option.location.distanceTo(Places.location(place)) < option.location.distanceTo(Places.location(nearest))) {
                nearest = place;
            }
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        result.address = nearest.get("address").getAsString();
        result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
        result.addressDetail.province = nearest.get("province").getAsString();
        result.addressDetail.city = nearest.get("city").getAsString();
        result.addressDetail.district = nearest.get("district").getAsString();
        result.addressDetail.street = nearest.get("street").getAsString();
        result.addressDetail.streetNumber = nearest.get("streetNumber").getAsString();
        Places.later(() -> {
            if (listener != null) { // a destroyed search answers nothing
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}

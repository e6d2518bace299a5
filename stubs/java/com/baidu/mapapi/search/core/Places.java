/* Stand-in for the Baidu map search SDK (it needs Baidu's servers and a key): only the members this project calls. */
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The place table that the searches run over (stubs/data/places.json), and the main-looper delivery. */
public class Places {
    private static JsonObject[] table;

    public static synchronized JsonObject[] all() {
        if (table == null) {
            try {
                table = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/data/places.json")), StandardCharsets.UTF_8), JsonObject[].class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return table;
    }

    public static LatLng location(JsonObject place) {
        return new LatLng(place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble());
    }

    public static PoiInfo poi(JsonObject place) {
        PoiInfo poi = new PoiInfo();
        poi.name = place.get("name").getAsString();
        poi.address = place.get("address").getAsString();
        poi.city = place.get("city").getAsString();
        poi.type = PoiInfo.POITYPE.values()[place.get("type").getAsInt()];
        poi.location = location(place);
        return poi;
    }

    /** The places whose name holds the keyword, in table order. */
    public static List<JsonObject> matching(String keyword) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : all()) {
            if (keyword != null && place.get("name").getAsString().contains(keyword)) {
                found.add(place);
            }
        }
        return found;
    }

    /** The matching places within radius metres of the centre, nearest first when asked (the SDK's and the web service's nearby search). */
    public static List<JsonObject> nearby(String keyword, final LatLng centre, int radius, boolean nearestFirst) {
        List<JsonObject> found = matching(keyword);
        for (int i = found.size() - 1; i >= 0; i--) {
            if (centre.distanceTo(location(found.get(i))) > radius) {
                found.remove(i);
            }
        }
        if (nearestFirst) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(centre.distanceTo(location(a)), centre.distanceTo(location(b)));
                }
            });
        }
        return found;
    }

    /** One page (numbered from 0) of the list. */
    public static <T> List<T> page(List<T> list, int pageNum, int pageCapacity) {
        int from = Math.min(list.size(), Math.max(0, pageNum) * pageCapacity);
        return list.subList(from, Math.min(list.size(), from + pageCapacity));
    }

    /** Results come later, on the main looper, as the SDK's do. */
    public static void later(Runnable deliver) {
        new Handler(Looper.getMainLooper()).post(deliver);
    }
}

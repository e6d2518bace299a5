/*
 * Drives the map search module through the test bridge under Robolectric, covering geocoding,
 * reverse geocoding and three kinds of place search. Each test builds React-style option maps,
 * passes a Bridge.Result as the promise, and blocks on await() to read either the resolved value
 * or the rejection message. Two tests start a second request before the first one settles, so they
 * also check that overlapping calls on one module each get their own answer.
 */
package com.selrero.baidumap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.selrero.Bridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReactMapSearchModuleTest {
    private ReactMapSearchModule map;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new Bridge, so each test reaches the module through its own host.
        map = new Bridge().module("MapSearchService");
    }

    /**
     * Builds a coordinate map with the latitude and longitude keys the search options use, both
     * stored as doubles.
     */
    private static WritableMap point(double latitude, double longitude) {
        WritableMap point = Arguments.createMap();
        point.putDouble("latitude", latitude);
        point.putDouble("longitude", longitude);
        return point;
    }

    /**
     * Options for a nearby search around a fixed centre with a radius of 2000. Page and pageSize
     * go in as doubles, the way JavaScript numbers would arrive.
     */
    private static WritableMap nearBy(String keyword, int page, int pageSize) {
        WritableMap options = Arguments.createMap();
        options.putString("keyword", keyword);
        options.putMap("location", point(39.9088, 116.3975));
        options.putDouble("radius", 2000);
        options.putDouble("page", page);
        options.putDouble("pageSize", pageSize);
        return options;
    }

    @Test
    public void geoCodeFindsTheAddressInTheCityOnly() throws Exception {
        WritableMap options = Arguments.createMap();
        options.putString("city", "北京市");
        options.putString("address", "景山前街");
        Bridge.Result found = new Bridge.Result();
        map.geoCode(options, found);
        // The same map is reused after the first call has been made, so the Beijing result
        // asserted below shows the city was taken when geoCode was called.
        options.putString("city", "上海市");
        Bridge.Result elsewhere = new Bridge.Result(); // asked before the first answer came
        map.geoCode(options, elsewhere);
        // await blocks until the promise settles; value holds what was resolved, message what was
        // rejected.
        ReadableMap place = (ReadableMap) found.await().value;
        assertEquals("北京市东城区景山前街4号", place.getString("address"));
        // A tolerance of 1e-6 compares the latitude to six decimal places.
        assertEquals(39.916345, place.getMap("location").getDouble("latitude"), 1e-6);
        assertEquals("没有找到检索结果", elsewhere.await().message);
    }

    @Test
    public void reverseGeoCodeGivesTheNearestPlacesAddressParts() throws Exception {
        Bridge.Result result = new Bridge.Result();
        // A point just north of the fixed search centre; the assertions read the nested
        // addressDetail map of the nearest place.
        map.reverseGeoCode(point(39.9165, 116.3970), result);
        ReadableMap detail = ((ReadableMap) result.await().value).getMap("addressDetail");
        assertEquals("景山前街", detail.getString("street"));
        assertEquals("4号", detail.getString("streetNumber"));
        assertEquals("东城区", detail.getString("district"));
    }

    @Test
    public void poiSearchInCityKeepsTheCitysMatches() throws Exception {
        WritableMap options = Arguments.createMap();
        options.putString("keyword", "地铁站");
        options.putString("city", "上海市");
        Bridge.Result result = new Bridge.Result();
        map.poiSearchInCity(options, result);
        ReadableArray pois = (ReadableArray) result.await().value;
        // Only one of the keyword's matches lies in that city, so the filter leaves a single
        // place, and its poiType is 3.
        assertEquals(1, pois.size());
        assertEquals("南京东路地铁站", pois.getMap(0).getString("name"));
        assertEquals(3, pois.getMap(0).getInt("poiType"));
    }

    @Test
    public void poiSearchInboundsKeepsThePlacesInsideTheBox() throws Exception {
        WritableMap options = Arguments.createMap();
        // The box runs from 39.90 to 39.92 in latitude and 116.40 to 116.42 in longitude, given by
        // its lower-left and upper-right corners.
        options.putMap("leftBottom", point(39.90, 116.40));
        options.putMap("rightTop", point(39.92, 116.42));
        options.putString("keyword", "站"); // four stations, one of them in the box
        Bridge.Result result = new Bridge.Result();
        map.poiSearchInbounds(options, result);
        ReadableArray pois = (ReadableArray) result.await().value;
        assertEquals(1, pois.size());
        assertEquals("王府井地铁站", pois.getMap(0).getString("name"));
    }

    @Test
    public void poiSearchNearByGivesPagesNearestFirstAndRejectsWhenNothingMatches() throws Exception {
        Bridge.Result first = new Bridge.Result();
        // Page 0 and page 1, each of size 1, are requested back to back; with nearest-first
        // ordering the station comes before the department store.
        map.poiSearchNearBy(nearBy("王府井", 0, 1), first);
        Bridge.Result second = new Bridge.Result(); // asked before the first answer came
        map.poiSearchNearBy(nearBy("王府井", 1, 1), second);
        assertEquals("王府井地铁站", ((ReadableArray) first.await().value).getMap(0).getString("name"));
        assertEquals("王府井百货大楼", ((ReadableArray) second.await().value).getMap(0).getString("name"));
        // The same search without page or pageSize. Two results show that both matches fit on the
        // default first page.
        WritableMap noPage = Arguments.createMap();
        noPage.putString("keyword", "王府井");
        noPage.putMap("location", point(39.9088, 116.3975));
        noPage.putDouble("radius", 2000);
        Bridge.Result firstPage = new Bridge.Result(); // no page or size: the first page of 20 again
        map.poiSearchNearBy(noPage, firstPage);
        assertEquals(2, ((ReadableArray) firstPage.await().value).size());
        Bridge.Result none = new Bridge.Result();
        // A keyword with no nearby matches rejects with the no-results message instead of
        // resolving an empty array.
        map.poiSearchNearBy(nearBy("咖啡", 0, 10), none);
        assertEquals("没有找到检索结果", none.await().message);
    }

    @Test
    public void poiSearchNearByMoreKeyAsksThePlaceServiceNearestFirstAndRejectsWhenNothingMatches() throws Exception {
        Bridge.Result result = new Bridge.Result();
        // Results here are flat places with latitude at their top level, unlike the nested
        // location map in a geoCode answer.
        map.poiSearchNearByMoreKey(nearBy("王府井", 0, 10), result);
        ReadableArray places = (ReadableArray) result.await().value;
        assertEquals(2, places.size());
        assertEquals("王府井地铁站", places.getMap(0).getString("name"));
        assertEquals(39.908172, places.getMap(0).getDouble("latitude"), 1e-6);
        assertEquals("王府井百货大楼", places.getMap(1).getString("name"));
        Bridge.Result none = new Bridge.Result();
        map.poiSearchNearByMoreKey(nearBy("咖啡", 0, 10), none);
        assertEquals("没有找到检索结果", none.await().message);
    }
}

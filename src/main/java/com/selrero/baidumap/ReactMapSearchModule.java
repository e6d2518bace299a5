/*
 * Exposes Baidu map search to React Native JavaScript as promise-returning methods: forward and
 * reverse geocoding, POI search by city, by rectangle and by circle through the Baidu SDK, and a
 * circle search sent straight to the place web service over HTTP. Each SDK-backed call creates a
 * fresh GeoCoder or PoiSearch and stores it in a shared field. It then builds a new listener that
 * captures that instance, starts the search, and stores the caller's promise in promiseMap under
 * the listener's hashCode. When the SDK calls the listener back with a result, the listener finds
 * its own promise by that key, removes it, resolves or rejects it, and destroys its captured
 * search object. The HTTP search instead settles its promise inside an OkHttp callback by parsing
 * the JSON body.
 */
package com.selrero.baidumap;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.network.OkHttpClientProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One module instance serves every JavaScript call, so the fields below are shared by all requests
 * in flight.
 */
public class ReactMapSearchModule extends ReactContextBaseJavaModule {

    private static final String TAG = "ReactMapSearchModule";
    /**
     * Hold the paging of the latest city or nearby search; each such call overwrites them before
     * building its request, defaulting to page 0 and 20 per page.
     */
    private int pageNum = 0;
    private int pageSize = 20;
    /**
     * The nearby searches read a local radius of the same name from the options; that local value,
     * not this field, goes into their requests.
     */
    private int radius = 1000;
    /**
     * Each request replaces this field, and the listener built right after copies it into its own
     * final field, so a later request does not change which object an earlier listener destroys.
     */
    PoiSearch mPoiSearch;
    GeoCoder geoCoder;
    /**
     * Pending promises keyed by the hashCode of the listener that will settle them; neither
     * listener class overrides hashCode, so the key is that listener object's identity hash.
     */
    Map<Integer, Promise> promiseMap = null;

    public ReactMapSearchModule(ReactApplicationContext context) {
        super(context);
        this.promiseMap = new HashMap<Integer, Promise>();
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.MapSearchService.
        return "MapSearchService";
    }

    /**
     * One instance is made per geocoding request, so its hashCode identifies that request's
     * promise and its geoCoder field pins that request's GeoCoder.
     */
    class GetGeoCoderResult implements OnGetGeoCoderResultListener {
        // The geocoder of the request that made this listener, the one it releases.
        private final GeoCoder geoCoder = ReactMapSearchModule.this.geoCoder;

        //地理编码
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result != null) {
                // hashCode() here is this listener's own, the same value geoCode or reverseGeoCode
                // used as the key; removing the entry at once keeps settled requests out of the
                // map.
                Promise promise = promiseMap.get(hashCode());
                promiseMap.remove(hashCode());
                LatLng location = result.getLocation();
                String address = result.getAddress();
                Log.e(TAG, "onGetGeoCodeResult: location-" + location + "-address-" + address);
                // Both the coordinate and the address must be present to resolve, giving for
                // example {address, location: {longitude, latitude}}; otherwise the promise is
                // rejected.
                if (location != null && address != null) {
                    double longitude = location.longitude;
                    double latitude = location.latitude;
                    WritableMap locationmap = Arguments.createMap();
                    locationmap.putDouble("longitude", longitude);// 经度
                    locationmap.putDouble("latitude", latitude);// 纬度

                    WritableMap map = Arguments.createMap();
                    map.putString("address", address);
                    map.putMap("location", locationmap);
                    promise.resolve(map);
                } else {
                    promise.reject("error:", "没有找到检索结果");
                }
            }
            // The request's own geocoder is released after the result is handled, whether or
            // not a result arrived.
            if (geoCoder != null) {
                geoCoder.destroy();
            }
        }

        //逆地理编码
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Only a non-null result looks up and settles the promise; a null one falls straight
            // through to destroying the geocoder.
            if (result != null) {
                Promise promise = promiseMap.get(hashCode());
                promiseMap.remove(hashCode());
                WritableMap map = Arguments.createMap();
                // A missing address or location rejects; otherwise the structured parts come from
                // getAddressDetail.
                if (result.getAddress() == null || result.getLocation() == null) {
                    promise.reject("error:", "没有找到检索结果");
                } else {
                    // 详细地址
                    String address = result.getAddress();
                    // 地址组件
                    ReverseGeoCodeResult.AddressComponent component = result.getAddressDetail();
                    // component is dereferenced with no null check of its own, only after the
                    // address and location checks above.
                    String streetNumber = component.streetNumber;
                    String street = component.street;
                    String district = component.district;
                    String city = component.city;// 市
                    String province = component.province;// 省

                    WritableMap addressDetail = Arguments.createMap();
                    addressDetail.putString("streetNumber", streetNumber);
                    addressDetail.putString("street", street);
                    addressDetail.putString("district", district);
                    addressDetail.putString("city", city);
                    addressDetail.putString("province", province);
                    //经纬度
                    LatLng location = result.getLocation();
                    double longitude = location.longitude;
                    double latitude = location.latitude;
                    WritableMap locationmap = Arguments.createMap();
                    locationmap.putDouble("longitude", longitude);// 经度
                    locationmap.putDouble("latitude", latitude);// 纬度

                    map.putString("address", address);
                    map.putMap("addressDetail", addressDetail);
                    map.putMap("location", locationmap);


                    // Resolves {address, addressDetail: {streetNumber, street, district, city,
                    // province}, location: {longitude, latitude}}.
                    promise.resolve(map);
                }

            }
            if (geoCoder != null) {
                geoCoder.destroy();
            }
        }

    }

    /**
     * 逆地理编码
     */
    @ReactMethod
    public void reverseGeoCode(ReadableMap options, Promise promise) {
        Log.e(TAG, "reverseGeoCode---" + options);
        // A new GeoCoder is created on every call and replaces the field. The listener made next
        // keeps it and destroys it when its result arrives.
        geoCoder = GeoCoder.newInstance();

        // latitude and longitude are read with getDouble and have no default.
        double latitude = options.getDouble("latitude");
        double longitude = options.getDouble("longitude");
        Log.e(TAG, "latitude---" + latitude + "---longitude---" + longitude);//前端请求的地理位置的经纬度
        LatLng location = new LatLng(latitude, longitude);

        //逆地理编码参数
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(location);//通过location来检索位置信息
        // The listener is built after the new GeoCoder is in the field, so its initializer
        // captures this request's instance.
        GetGeoCoderResult getGeoCoderResult = new GetGeoCoderResult();
        geoCoder.setOnGetGeoCodeResultListener(getGeoCoderResult);//设置监听器，监听地理编码返回
        geoCoder.reverseGeoCode(reverseGeoCodeOption);//逆地理编码

        // Keyed by the same listener's hashCode so onGetReverseGeoCodeResult can find this
        // promise.
        promiseMap.put(getGeoCoderResult.hashCode(), promise);
    }

    /**
     * 地理编码
     */
    @ReactMethod
    public void geoCode(ReadableMap options, Promise promise) {
        Log.e(TAG, "geoCode---" + options);
        geoCoder = GeoCoder.newInstance();

        String city = options.getString("city");
        String address = options.getString("address");
        Log.e(TAG, "city---" + city + "---address---" + address);//前端请求的地理位置的相关信息

        // Both city and address are passed as read; neither has a default.
        GeoCodeOption geoCodeOption = new GeoCodeOption().city(city).address(address);

        GetGeoCoderResult getGeoCoderResult = new GetGeoCoderResult();
        geoCoder.setOnGetGeoCodeResultListener(getGeoCoderResult);

        //传入地理编码请求参数
        geoCoder.geocode(geoCodeOption);

        // Stored under the listener's hashCode for onGetGeoCodeResult to retrieve.
        promiseMap.put(getGeoCoderResult.hashCode(), promise);
    }


    /**
     * Shared by the three SDK POI searches; one instance per request, capturing that request's
     * PoiSearch in its own field.
     */
    class PoiSearchResult implements OnGetPoiSearchResultListener {
        // The search object of the request that made this listener, the one it releases.
        private final PoiSearch mPoiSearch = ReactMapSearchModule.this.mPoiSearch;

        public void onGetPoiResult(PoiResult result) {
            // Unlike the geocoding listener, the promise is taken and removed before the null
            // check, so a null result is rejected as well.
            Promise promise = promiseMap.get(hashCode());
            promiseMap.remove(hashCode());
            // A null result and RESULT_NOT_FOUND are both rejected, other errors with their name.
            // Only NO_ERROR resolves with the list of POIs.
            if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                promise.reject("error:", "没有找到检索结果");
            } else if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                promise.reject("error:", String.valueOf(result.error));
            } else {
                List<PoiInfo> poiInfos = result.getAllPoi();

                WritableArray poiInfosArray = Arguments.createArray();
                for (int i = 0; i < poiInfos.size(); i++) {
                    PoiInfo poiInfo = poiInfos.get(i);
                    String name = poiInfo.name;
                    String address = poiInfo.address;
                    // Sent as the ordinal of the SDK's POI type enum, so the number depends on
                    // that enum's declared order.
                    int type = poiInfo.type.ordinal();
                    WritableMap map = Arguments.createMap();
                    map.putString("name", name);//名字 如"天安门"
                    map.putString("address", address);//地址 如"北京市东城区前门大街"
                    map.putInt("poiType", type);//类型 枚举序号
                    // Coordinates are added only when present, so a JavaScript caller may get
                    // entries without latitude and longitude.
                    if (poiInfo.location != null) {
                        map.putDouble("latitude", poiInfo.location.latitude);
                        map.putDouble("longitude", poiInfo.location.longitude);
                    }
                    poiInfosArray.pushMap(map);
                }
                promise.resolve(poiInfosArray);
            }
            // The request's own search object is released after each result, in the same way as
            // the geocoder.
            if (mPoiSearch != null) {
                mPoiSearch.destroy();
            }
        }

        /**
         * This callback and the indoor one below do nothing, so they neither settle nor remove any
         * promise.
         */
        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
        }
    }


    /**
     * 在城市检索
     */
    @ReactMethod
    public void poiSearchInCity(ReadableMap options, Promise promise) {
        Log.e(TAG, "poiSearchInCity---" + options);
        // 初始化POI搜索对象
        mPoiSearch = PoiSearch.newInstance();
        PoiSearchResult poiSearchResult = new PoiSearchResult();
        // 设置搜索结果监听
        mPoiSearch.setOnGetPoiSearchResultListener(poiSearchResult);

        String keyword = options.getString("keyword");//检索poi关键字 如"天安门"
        String city = options.getString("city");//检索的城市的名称 如城市"北京市"

        //pageNum、page为页数 可选
        pageNum = options.hasKey("page") ? options.getInt("page") : 0;
        //pageCapacity、pageSize为每页容量 可选
        pageSize = options.hasKey("pageSize") ? options.getInt("pageSize") : 20;

        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption().city(city)//必传
                .keyword(keyword)//必传
                .pageNum(pageNum)//非必传
                .pageCapacity(pageSize);//非必传


        mPoiSearch.searchInCity(poiCitySearchOption);

        // Stored under the listener's hashCode so onGetPoiResult settles this promise.
        promiseMap.put(poiSearchResult.hashCode(), promise);
    }

    /**
     * 地理边界内搜索
     */
    @ReactMethod
    public void poiSearchInbounds(ReadableMap options, Promise promise) {
        Log.e(TAG, "poiSearchInbounds---" + options);
        // 初始化poi检索模块
        mPoiSearch = PoiSearch.newInstance();
        PoiSearchResult poiSearchResult = new PoiSearchResult();
        // 设置搜索结果监听
        mPoiSearch.setOnGetPoiSearchResultListener(poiSearchResult);

        PoiBoundSearchOption poiBoundSearchOption = new PoiBoundSearchOption();

        ReadableMap leftBottom = options.getMap("leftBottom");//检索范围的最小矩形的左下角点的经纬度（必传）
        ReadableMap rightTop = options.getMap("rightTop");//检索范围的最小矩形的右上角点的经纬度（必传）
        String keyword = options.getString("keyword");//检索poi关键字（必传） 如"天安门"

        // Uses its own keys, pageIndex and pageCapacity, with a default capacity of 10, held in
        // locals, so the pageNum and pageSize fields keep their previous values.
        int pageIndex = options.hasKey("pageIndex") ? options.getInt("pageIndex") : 0;//非必传
        int pageCapacity = options.hasKey("pageCapacity") ? options.getInt("pageCapacity") : 10;//非必传


        // southwest comes from leftBottom and northeast from rightTop; including both points makes
        // the bounds span the rectangle between them.
        LatLng southwest = new LatLng(leftBottom.getDouble("latitude"),
                leftBottom.getDouble("longitude"));
        LatLng northeast = new LatLng(rightTop.getDouble("latitude"),
                rightTop.getDouble("longitude"));
        LatLngBounds bounds = new LatLngBounds.Builder().include(southwest)
                .include(northeast).build();// 搜索范围
        poiBoundSearchOption.bound(bounds);

        poiBoundSearchOption.keyword(keyword);
        poiBoundSearchOption.pageNum(pageIndex);
        poiBoundSearchOption.pageCapacity(pageCapacity);

        mPoiSearch.searchInBound(poiBoundSearchOption);

        promiseMap.put(poiSearchResult.hashCode(), promise);
    }

    /**
     * 周边检索 以某个点为圆心，某个范围为半径的圆形范围内进行检索，结果按距离由近及远排序。
     */
    @ReactMethod
    public void poiSearchNearBy(ReadableMap options, Promise promise) {
        Log.e(TAG, "poiSearchNearBy---" + options);
        mPoiSearch = PoiSearch.newInstance();
        PoiSearchResult poiSearchResult = new PoiSearchResult();
        mPoiSearch.setOnGetPoiSearchResultListener(poiSearchResult);

        String keyword = options.getString("keyword");//检索poi关键字（必传）"天安门"

        //pageNum、page为页数 非必传
        pageNum = options.hasKey("page") ? options.getInt("page") : 0;
        //pageCapacity、pageSize为每页容量 非必传
        pageSize = options.hasKey("pageSize") ? options.getInt("pageSize") : 20;

        ReadableMap location = options.getMap("location");//检索范围的中心点的经纬度
        double latitude = location.getDouble("latitude");
        double longitude = location.getDouble("longitude");

        // radius has no default here, unlike the paging values.
        int radius = options.getInt("radius");//搜索半径 单位 米

        // Paging comes from the fields just overwritten above, with the same defaults as the city
        // search.
        PoiNearbySearchOption poiNearbySearchOption = new PoiNearbySearchOption()
                .keyword(keyword)
                .sortType(PoiSortType.distance_from_near_to_far)//距离中心点由近及远索引
                .location(new LatLng(latitude, longitude))
                .radius(radius)
                .pageNum(pageNum)//非必传
                .pageCapacity(pageSize);//非必传

        mPoiSearch.searchNearby(poiNearbySearchOption);

        promiseMap.put(poiSearchResult.hashCode(), promise);
    }

    /**
     * 通过 Web 服务接口进行周边检索，检索结果回传给前端。
     */
    @ReactMethod
    public void poiSearchNearByMoreKey(ReadableMap options, final Promise promise) {
        // This method does not use the PoiSearch listener for its results. The request goes over
        // HTTP to Baidu's place web service instead.
        Log.e(TAG, "poiSearchNearBy---" + options);
        mPoiSearch = PoiSearch.newInstance();
        PoiSearchResult poiSearchResult = new PoiSearchResult();
        mPoiSearch.setOnGetPoiSearchResultListener(poiSearchResult);

        String queryStr = options.getString("keyword");//检索poi关键字（必传）"天安门"

        //pageNum、page为页数 非必传
        pageNum = options.hasKey("page") ? options.getInt("page") : 0;
        //pageCapacity、pageSize为每页容量 非必传
        pageSize = options.hasKey("pageSize") ? options.getInt("pageSize") : 20;

        ReadableMap location = options.getMap("location");//检索范围的中心点的经纬度
        double latitude = location.getDouble("latitude");
        double longitude = location.getDouble("longitude");

        // Read with no default and placed into the URL as an integer.
        int radius = options.getInt("radius");//搜索半径 单位 米

        // The key is read from the application's manifest meta-data; if that lookup throws, ak
        // keeps its initial value and the request is still sent.
        String ak = "";
        try {
            ApplicationInfo appInfo = getReactApplicationContext().getPackageManager()
                    .getApplicationInfo(getReactApplicationContext().getPackageName(),
                            PackageManager.GET_META_DATA);
            ak = appInfo.metaData.getString("com.baidu.lbsapi.API_KEY");
        } catch (Exception e){
            e.printStackTrace();
        }
        // 关键字编码后再拼入URL，避免特殊字符改变请求参数
        String encodedQuery = queryStr;
        try {
            if (queryStr != null) {
                encodedQuery = URLEncoder.encode(queryStr, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example latitude 39.9, longitude 116.4, radius 500, page 0 and pageSize 20 give
        // location=39.9,116.4&radius=500 and page_num=0&page_size=20, with latitude first in the
        // location pair.
        String url =
                "https://api.map.baidu.com/place/v2/search?query=" + encodedQuery +
                        "&location=" + latitude + "," + longitude + "&radius=" + radius +"&output=json" +
                        "&ak=" + ak + "&page_num=" + pageNum + "&page_size=" + pageSize +
                        "&scope=2&filter=sort_name:distance|sort_rule:1";

        // 日志中隐藏ak
        Log.i(TAG, "url===>" + url.replace("&ak=" + ak + "&", "&ak=***&"));
        // Uses the OkHttp client from React Native's OkHttpClientProvider.
        OkHttpClient okHttpClient = OkHttpClientProvider.getOkHttpClient();
        Request request = new Request.Builder().get().url(url).build();
        // enqueue runs the request on OkHttp's background threads; the places of the answer settle
        // the promise as the other POI searches do.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "e===>" + e);
                // A network failure rejects the promise with the IOException itself.
                promise.reject(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body into a string before parsing; it is logged in full.
                String body = response.body().string();
                Log.i(TAG, "Response===>" + body);
                try {
                    JSONObject answer = new JSONObject(body);
                    JSONArray results = answer.optJSONArray("results");
                    // A missing status counts as -1, so only status 0 with a non-empty results
                    // array reaches the loop; anything else rejects.
                    if (answer.optInt("status", -1) != 0 || results == null || results.length() == 0) {
                        promise.reject("error:", "没有找到检索结果");
                        return;
                    }
                    WritableArray poiInfosArray = Arguments.createArray();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject poiInfo = results.getJSONObject(i);
                        WritableMap map = Arguments.createMap();
                        // optString and optJSONObject do not throw on a missing field, so absent
                        // names, addresses or locations do not fail the request.
                        map.putString("name", poiInfo.optString("name"));//名字 如"天安门"
                        map.putString("address", poiInfo.optString("address"));//地址
                        JSONObject location = poiInfo.optJSONObject("location");
                        if (location != null) {
                            // The service's lat and lng become latitude and longitude, matching
                            // the SDK searches; getDouble throws JSONException if either is
                            // missing, which rejects the whole request below.
                            map.putDouble("latitude", location.getDouble("lat"));
                            map.putDouble("longitude", location.getDouble("lng"));
                        }
                        poiInfosArray.pushMap(map);
                    }
                    promise.resolve(poiInfosArray);
                } catch (JSONException e) {
                    // Malformed JSON or a missing coordinate inside a location object rejects with
                    // the JSONException.
                    promise.reject(e);
                }
            }
        });
    }

    /**
     * Packs a code and a message into one map; for example flagToMap(1, "ok") gives {returnCode:
     * 1, returnMsg: "ok"}.
     */
    private static WritableMap flagToMap(int isSure, String errorMsg) {
        WritableMap flagMap = Arguments.createMap();

        flagMap.putInt("returnCode", isSure);
        flagMap.putString("returnMsg", errorMsg);

        return flagMap;
    }

}

/* Stand-in for the Baidu map search SDK (it needs Baidu's servers and a key): only the members this project calls. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public enum POITYPE {
        POINT, BUS_STATION, BUS_LINE, SUBWAY_STATION, SUBWAY_LINE
    }

    public String name;
    public String address;
    public String city;
    public POITYPE type;
    public LatLng location;
}

/*
 * Flat copy of an AMap fix with plain fields only, so Gson can turn it into JSON for the location
 * broadcast and the stored last location, and back again.
 */
package com.evterel.component.entity;

import com.amap.api.location.AMapLocation;

/**
 * 一次定位结果, kept as JSON in prefs "lastLoc" (EmUtil.getLastLoc)
 */
public class EmLoc {

    public double latitude;
    public double longitude;
    public String address;
    public String city;
    public String district;
    public String adCode;
    public String cityCode;
    public String poiName;
    public float accuracy;
    public int locationType;

    public EmLoc() {
    }

    /**
     * Copies each field once; later changes to the AMap object do not show here.
     */
    public EmLoc(AMapLocation location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        address = location.getAddress();
        city = location.getCity();
        district = location.getDistrict();
        adCode = location.getAdCode();
        cityCode = location.getCityCode();
        poiName = location.getPoiName();
        accuracy = location.getAccuracy();
        locationType = location.getLocationType();
    }
}

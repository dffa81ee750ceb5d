package com.quanora.zhuanche.entity;

/**
 * A start or end place picked on the map or in the place list.
 */
public class TaxiPlace {

    public double lat;
    public double lng;
    public String address;
    public String detailAddr;
    public String city;
    public String cityCode;
    public String adCode;
}

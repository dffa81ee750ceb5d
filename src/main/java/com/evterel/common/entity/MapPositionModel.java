/*
 * A plain route point that holds coordinates, address text, city, a sort number and the point
 * type. Callers fill it through setters, and only the coordinates can be read back.
 */
package com.evterel.common.entity;

/**
 * One point of an order's route, sent as JSON in orderAddress; type 1 = start, 3 = end.
 */
public class MapPositionModel {

    /**
     * Latitude and longitude are stored as the caller sets them, and nothing checks their range.
     */
    private double latitude;

    private double longitude;

    private String address;

    private String detailAddress;

    private String city;

    private int sort;

    private int type;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Plain location holder: an address, a detail line and coordinates.
 */
package com.evterel.component.entity;

public class CommLoc {
    public String address;
    public String detailAddress;
    public double longitude;
    public double latitude;
}

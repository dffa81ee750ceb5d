/*
 * A driver's position as latitude and longitude, plus a bearing.
 */
package com.evterel.common.entity;

public class DriverLoc {

    public double latitude;
    public double longitude;
    public float bearing;

}

/*
 * Holds one point as a latitude and longitude pair of doubles.
 */
package com.garvoza.pinche.entity;

public class WeilanInfo {
    public double latitude;          //纬度

    public double longitude;            //经度
}

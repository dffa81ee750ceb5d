/*
 * Driver photo path and star rating, read from the JSON keys portraitPath and star.
 */
package com.evterel.common.entity;

import com.google.gson.annotations.SerializedName;

public class DriverInfo {

    @SerializedName("portraitPath")
    public String driverPhoto;

    @SerializedName("star")
    public double driverStar;

}

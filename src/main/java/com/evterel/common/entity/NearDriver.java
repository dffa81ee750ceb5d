/*
 * A nearby driver's position. Gson maps the JSON keys longitude and latitude onto lng and lat.
 */
package com.evterel.common.entity;

import com.google.gson.annotations.SerializedName;

public class NearDriver {

    @SerializedName("longitude")
    public double lng;

    @SerializedName("latitude")
    public double lat;

    public float bearing;
}

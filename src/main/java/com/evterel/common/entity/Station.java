/*
 * A serializable station with an id, coordinates, address, name, initials and city code. Gson
 * annotations let the same class read either station JSON or city JSON.
 */
package com.evterel.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Station implements Serializable {

    /**
     * id : 310500000000019465
     * latitude : 3216.291545
     * longitude : 11856.033139
     * address : 苏州市昆山市试验中学北(苏州市人民法院昆山人民法庭对面)
     * name : 苏州市昆山市试验中学北(苏州市人民法院昆山人民法庭对面)
     * namePinyin : SZSKSSYZXBSZSRMFYKSRMFTDM
     */

    @SerializedName("id")
    public long id;
    public double latitude;
    public double longitude;
    public String address;
    /**
     * Gson fills stationName from name, or from city when that key is present instead; firstLetter
     * is filled likewise from namePinyin or cityFirstLetter.
     */
    @SerializedName(value = "name",alternate = "city")
    public String stationName;
    @SerializedName(value = "namePinyin",alternate = "cityFirstLetter")
    public String firstLetter;

    public String cityCode;

    /**
     * The text lists every field except cityCode.
     */
    @Override
    public String toString() {
        return "Station{" +
                "id=" + id +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", address='" + address + '\'' +
                ", stationName='" + stationName + '\'' +
                ", firstLetter='" + firstLetter + '\'' +
                '}';
    }
}

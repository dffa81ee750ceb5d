/*
 * A district within a city, with its codes, area name, city and company id.
 */
package com.evterel.common.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegionAreaItem implements Serializable {

    /**
     * With alternate, Gson also accepts adcode, so either spelling from the server fills this
     * field.
     */
    @SerializedName(value = "adCode", alternate = {"adcode"})
    public String adCode;

    /**
     * 区域名称 比如：天心区
     */
    @SerializedName(value = "area", alternate = {"district"})
    public String area;
    public String city;
    @SerializedName(value = "cityCode", alternate = {"citycode"})
    public String cityCode;
    public long companyId;
}

/*
 * Holds one money amount, which Gson reads from the JSON key breach.
 */
package com.evterel.common.entity;

import com.google.gson.annotations.SerializedName;

public class WeiYueJin {

    @SerializedName("breach")
    public double money;

}

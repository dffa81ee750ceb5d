/*
 * An image key and hash, with Gson filling the hashCode field from the JSON key hash.
 */
package com.evterel.common.entity;

import com.google.gson.annotations.SerializedName;

public class Pic {
    public String key;
    @SerializedName("hash")
    public String hashCode;

}

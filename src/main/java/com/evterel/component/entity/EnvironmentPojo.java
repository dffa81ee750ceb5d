/*
 * Environment settings read through Gson, where several JSON keys map to fields with different
 * names, so parsing follows the annotation values.
 */
package com.evterel.component.entity;

import com.google.gson.annotations.SerializedName;

public class EnvironmentPojo {

    public String appKey;

    @SerializedName("isDecrypt")
    public boolean encryption;

    @SerializedName("serverHost")
    public String host;

    @SerializedName("imgHost")
    public String server;

    @SerializedName("webHost")
    public String h5Host;

    @SerializedName("webPage")
    public String webPage;
}

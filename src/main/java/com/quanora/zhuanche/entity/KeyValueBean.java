package com.quanora.zhuanche.entity;

import java.io.Serializable;

/**
 * A coupon row of the fee breakdown, drawn in the colour and font size the server gives.
 */
public class KeyValueBean implements Serializable {

    public String key;
    public String value;
    public String color;
    public int fontSize;
}

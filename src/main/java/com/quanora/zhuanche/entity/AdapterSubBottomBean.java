package com.quanora.zhuanche.entity;

import com.quanora.zhuanche.interfaces.IType;

/**
 * Coupon row of the fee list, with the server's text size (sp) and colour (#RRGGBB).
 */
public class AdapterSubBottomBean implements IType {

    public String key;
    public String value;
    public int size;
    public String color;

    public AdapterSubBottomBean(String key, String value, int size, String color) {
        this.key = key;
        this.value = value;
        this.size = size;
        this.color = color;
    }

    @Override
    public int getIType() {
        return SUBBOTTOM;
    }
}

/*
 * Holds a section title's key and value and reports TITLE; AdapterSubtitleBean inherits both
 * fields and reports SUBTITLE instead.
 */
package com.quanora.zhuanche.entity;

import com.quanora.zhuanche.interfaces.IType;

/**
 * Section title row of the fee list.
 */
public class AdapterTitleBean implements IType {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int getIType() {
        return TITLE;
    }
}

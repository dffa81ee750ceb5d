package com.evterel.common.entity;

/**
 * One key/value row of a refund or fee detail.
 */
public class RefundDetailListBean {

    private String key;

    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

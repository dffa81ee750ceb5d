package com.quanora.zhuanche.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One fee section (e.g. mileage fee) with its total and detail rows.
 */
public class FeeDetailListBean implements Serializable {

    private String key;
    private String value;
    private List<FeeDetailListDetailBean> detail;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public List<FeeDetailListDetailBean> getDetail() {
        return detail;
    }
}

package com.quanora.zhuanche.entity;

import java.io.Serializable;

/**
 * One detail row of a fee section.
 */
public class FeeDetailListDetailBean implements Serializable {

    private String detailName;
    private String detailFee;

    public String getDetailName() {
        return detailName;
    }

    public String getDetailFee() {
        return detailFee;
    }
}

/*
 * Evaluation entry whose text comes from the evaluateContent key, with a checked flag.
 */
package com.evterel.component.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 综合评分 运单/乘客评分 对象
 */

public class EvaInfo {
    @SerializedName("evaluateContent")
    public String content;

    public boolean checked;
}

package com.quanora.zhuanche.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Fee breakdown of an order or an estimate: model name, fee sections, coupon rows, the total and
 * the charging rule it was computed with.
 */
public class FeeDetailBean implements Serializable {

    private String modelName;
    private List<FeeDetailListBean> feeDetail;
    private List<KeyValueBean> couponFee;
    private String budgetFee;
    private long chargingId;
    private String remark;

    public String getModelName() {
        return modelName;
    }

    public List<FeeDetailListBean> getFeeDetail() {
        return feeDetail;
    }

    public List<KeyValueBean> getCouponFee() {
        return couponFee;
    }

    public String getBudgetFee() {
        return budgetFee;
    }

    public long getChargingId() {
        return chargingId;
    }

    public String getRemark() {
        return remark;
    }
}

package com.quanora.zhuanche.entity;

/**
 * Fee estimate of the special-car budget call: the common estimate plus its fee breakdown.
 */
public class BudgetBean extends com.evterel.common.entity.BudgetBean {
    public FeeDetailBean feeDetail;
}

/*
 * Holds a coupon id, a prepayment flag, and coupon and budget fees.
 */
package com.evterel.common.entity;

public class BudgetBean {
    public long couponId;
    public boolean prepayment;
    public double couponFee;
    public double budgetFee;
}

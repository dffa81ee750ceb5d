/*
 * Wraps one public budget fee field with no behavior of its own.
 */
package com.garvoza.pinche.entity;

public class BudgetBean {
    public double budgetFee;            //预算费用，单位元（包括客票和中转费）
}

/*
 * EmResult envelope carrying InvoiceListBean rows in data plus an int total.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

public class InvoiceListResult extends EmResult {
    public int total;

    public List<InvoiceListBean> data;
}

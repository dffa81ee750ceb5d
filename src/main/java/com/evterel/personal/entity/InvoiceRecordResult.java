/*
 * EmResult envelope carrying InvoiceRecordBean rows in data plus an int total.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

public class InvoiceRecordResult extends EmResult {
    public int total;
    public List<InvoiceRecordBean> data;
}

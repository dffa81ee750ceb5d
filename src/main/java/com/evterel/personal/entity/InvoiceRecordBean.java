/*
 * Invoice record row with creation time, a double fee, a remark and an int status code.
 */
package com.evterel.personal.entity;

public class InvoiceRecordBean {
    public long created;
    public double invoiceFee;
    public String remark;
    public int status;
}

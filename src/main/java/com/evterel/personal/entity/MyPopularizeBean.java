package com.evterel.personal.entity;

/**
 * One passenger brought in by the promoter.
 */
public class MyPopularizeBean {
    public String passengerName;
    public String passengerPhone;
}

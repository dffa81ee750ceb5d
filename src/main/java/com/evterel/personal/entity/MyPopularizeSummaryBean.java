/*
 * Summary pair of an int passenger count and a double commission amount.
 */
package com.evterel.personal.entity;

public class MyPopularizeSummaryBean {
    public int passengerNum;
    public double commissionAmount;
}

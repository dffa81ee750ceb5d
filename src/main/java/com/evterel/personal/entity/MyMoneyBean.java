/*
 * Passenger wallet data: presentBalance and total as doubles, the owner's id, name and phone, and
 * an int version.
 */
package com.evterel.personal.entity;

public class MyMoneyBean {
    public long id;
    public long passengerId;
    public double presentBalance;
    public String passengerName;
    public String passengerPhone;
    public double total;
    public int version;
}

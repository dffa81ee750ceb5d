package com.evterel.component.push;

/**
 * One order's id, type, passenger, driver and status inside a location push.
 */
public class PushOrder {
    public long orderId;
    public String orderType;
    public long passengerId;
    public long driverId;
    public int status;
}

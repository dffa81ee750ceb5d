package com.evterel.common.entity;

/**
 * Payment channels switched on in the system config.
 */
public class PayType {

    public boolean aliPay;

    public boolean weChat;

    public boolean balance;
}

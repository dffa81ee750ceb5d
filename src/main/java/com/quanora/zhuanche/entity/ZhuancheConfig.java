package com.quanora.zhuanche.entity;

/**
 * Special-car settings: the near-driver search range (0 = not set yet) and how many days ahead a ride can be booked.
 */
public class ZhuancheConfig {

    public double passengerDistance;

    public int beforehandBookDays;
}

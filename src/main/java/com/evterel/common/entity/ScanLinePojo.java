/*
 * Serializable line details: start and end station names and ids, through and marking prices with
 * their ticket counts, and a restrict value.
 */
package com.evterel.common.entity;

import java.io.Serializable;

public class ScanLinePojo implements Serializable {

    public String startStation;
    public String endStation;

    public int startStationId;
    public int endStationId;

    public double throughMoney;
    public double markingPrice;

    public int throughTicket;
    public int markingTicket;

    public int restrict;
}

/*
 * Describes one line or trip in a query list: endpoints with coordinates, station and city codes,
 * times, prices, ticket and seat counts, and an operating status. It extends EmResult and
 * implements Serializable, and it has fields only, with no logic.
 */
package com.evterel.common.entity;

import com.evterel.component.result.EmResult;

import java.io.Serializable;

public class QueryLineListBean extends EmResult implements Serializable{
    public long lineId;

    public String lineName;

    public double startLat;

    public double startLng;

    public double endLat;

    public double endLng;

    public String startStationName;

    public String endStationName;

    public long startTime;

    public long endTime;

    public String startAddress;

    public String endAddress;

    public double price;

    public int model;
    public int restrict;
    public int seatType;

    /**
     * 剩余票数
     */
    public int tickets;

    /**
     * 座位数
     */
    public int seats;

    public long timeSlotId;

    public String timeSlot;

    public long stopTime;

    public boolean showTitle;

    /**
     * 营运状态
     */
    public int status;

    /**
     * markingTicket goes with markingPrice, which is held as a String, unlike the double price.
     */
    public int markingTicket;

    public int stopSaleMinute;

    public String markingPrice;

    public long departureTime;

    public long arriveTime;

    public long id;

    public long startId;

    public long endId;


    public String startCityCode;

    public String endCityCode;

    public double ticket;

    public long time;

    public long totalTime;


    public int waitTime;


}

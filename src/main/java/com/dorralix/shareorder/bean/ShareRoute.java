/*
 * Plain record of one share route: driver, endpoints, departure, seats, fare, status and the
 * orders placed on it.
 */
package com.dorralix.shareorder.bean;

import java.util.List;

/**
 * 拼车路线数据结构
 */
public class ShareRoute {
    public Long id;
    public Long driverId;
    public String driverName;
    public String driverPhone;
    public String startAddress;
    public String endAddress;
    /**
     * Held in seconds; ShareOrderAdapter multiplies it by 1000 for display.
     */
    public long departTime;
    public Integer seats;
    /**
     * Subtracted from seats to show the free capacity.
     */
    public Integer saleSeats;
    public double budgetFee;
    public Long budgetTime;
    public Integer status;
    public Long created;
    public Double startLongitude;
    public Double startLatitude;
    public Double endLongitude;
    public Double endLatitude;

    public List<ShareOrder> shareOrderVos;


}

/*
 * Holds one city-line order as Gson decodes it, with eight status codes, fare, vehicle and driver
 * details, and typed address entries. Six getters look up the pickup (type 1) or destination (type
 * 3) entry and return its address or coordinates, defaulting to an empty string or 0.
 */
package com.evterel.component.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CitylineOrder implements Serializable {
    /**
     * Eight codes: 1, then multiples of five up to 35. They differ from the bus order codes, for
     * example cancel is 35 here but 30 there, so the two sets cannot be mixed.
     */
    public static final int CITY_LINE_STATUS_PAY = 1;             //待付款
    public static final int CITY_LINE_STATUS_NEW = 5;             //新订单，待接单
    public static final int CITY_LINE_STATUS_TAKE = 10;           //司机已接收订单
    public static final int CITY_LINE_STATUS_RUN = 15;            //行程已开始
    public static final int CITY_LINE_STATUS_SKIP = 20;           //已忽略
    public static final int CITY_LINE_STATUS_FINISH = 25;         //已完成订单
    public static final int CITY_LINE_STATUS_REVIEW = 30;         //已点评
    public static final int CITY_LINE_STATUS_CANCEL = 35;         //已取消

    @SerializedName("id")
    public long orderId;
    public String orderNo;
    public int status;
    public String startStationName;
    public String endStationName;
    public String serviceType;
    public double money;
    /**
     * Filled from the JSON key bookTime; the field name itself does not appear in the payload.
     */
    @SerializedName("bookTime")
    public long startDriveTime;
    public long updated;
    public long passengerId;
    public long driverId;
    public long companyId;
    @SerializedName("star")
    public double driverStar;
    public String vehicleNo;
    public String model;
    public String brand;
    public String vehicleColor;
    public String driverNickName;
    public String driverPhone;
    public String companyPhone;
    @SerializedName("portraitPath")
    public String driverPhoto;
    @SerializedName("photo")
    public String carPhoto;
    /**
     * Filled from the JSON key minute, with no unit conversion applied.
     */
    @SerializedName("minute")
    public int acceptBefore;
    /**
     * Scanned front to back by the getters; only the first entry of each type counts.
     */
    public List<OrderLoc> orderAddressVos;//起始地详情

    /**
     * Returns the address of the first type-1 entry, or an empty string if there is none; a
     * matching entry with a null address yields null.
     */
    public String getStartAddr() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return "";
        }
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 1) {
                return orderLoc.address;
            }
        }
        return "";
    }

    public String getEndAddr() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return "";
        }
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 3) {
                return orderLoc.address;
            }
        }
        return "";
    }

    /**
     * 0 is both the fallback and a valid coordinate, so callers cannot tell a missing pickup from
     * one at latitude 0.
     */
    public double getStartLat() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        }
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 1) {
                return orderLoc.latitude;
            }
        }
        return 0;
    }

    public double getStartLng() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        }
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 1) {
                return orderLoc.longitude;
            }
        }
        return 0;
    }

    public double getEndLat() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        }
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 3) {
                return orderLoc.latitude;
            }
        }
        return 0;
    }

    public double getEndLng() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        }
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 3) {
                return orderLoc.longitude;
            }
        }
        return 0;
    }

    /**
     * Type 2 entries are stored here but never returned by the getters above.
     */
    public class OrderLoc implements Serializable {
        public int type;          //1-上车, 2-途经, 3-目的地
        public String address;
        public double latitude;
        public double longitude;
    }
}

/*
 * Holds one bus order as Gson decodes it from JSON, with status codes, station, vehicle and driver
 * details, and a list of typed locations. The getters scan that list for the first pickup or
 * destination entry and return its address or coordinates. They fall back to an empty string or 0
 * when the list is null, empty or lacks that type.
 */
package com.evterel.component.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BusOrder implements Serializable {
    /**
     * Codes compared against status by exact value; the numbers are sparse (1, 5, 6, 8, 10, 15,
     * 20, 25, 30, 35, 45), so a value outside this set matches none of them.
     */
    public static final int CITY_COUNTRY_STATUS_PAY = 1;             // 待付款
    public static final int CITY_COUNTRY_ORDER_REFOUND = 35;         // 待退款
    public static final int CITY_COUNTRY_ORDER_UNKNOWN = 45;         // 退款结果未知
    public static final int CITY_COUNTRY_STATUS_NEW = 5;             // 待派单
    public static final int CITY_COUNTRY_STATUS_COMING = 6;          // 司机正往乘客出发地点赶来
    public static final int CITY_COUNTRY_STATUS_ARRIVED = 8;         // 司机已到达上车点
    public static final int CITY_COUNTRY_STATUS_RUNNING = 10;        // 订单正在进行中，尚未到达目的地
    public static final int CITY_COUNTRY_STATUS_FINISH = 15;         // 订单已经完成
    public static final int CITY_COUNTRY_STATUS_CANCEL = 30;         // 订单已取消
    public static final int CITY_COUNTRY_STATUS_REVIEW = 25;         // 订单已点评
    public static final int CITY_COUNTRY_STATUS_INVALID = 20;        // 无效订单

    /**
     * Gson fills this from the JSON key id, while the key orderId goes to orderId2, so a payload
     * that carries both keys keeps them apart.
     */
    @SerializedName("id")
    public long orderId;
    public String orderNo;
    public String rideCode;
    public int status;
    public String orderRemark;
    public int ticketNumber;
    public long startStationId;
    public String startStationName;
    public long endStationId;
    public String endStationName;
    public String serviceType;
    public double money;
    public int payMinute;
    public int waitMinute;
    public long bookTime;
    public long cancelsTime;
    public int isCancelButton;
    public long finishTime;
    public long arriveTime;
    public long created;
    public long passengerId;
    public long driverId;
    public long companyId;
    public long lineId;
    public String lineName;
    public long scheduleId;
    public String passengerName;
    public String passengerPhone;
    public String vehicleNo;
    public String model;
    public String brand;
    public String vehicleColor;
    public String driverNickName;
    public String driverPhone;
    public String companyPhone;
    /**
     * Read from the JSON key star rather than the field name.
     */
    @SerializedName("star")
    public double driverStar;
    public String channelAlias;
    public String sorts;
    /**
     * Read from portraitPath; the car picture below comes from photo.
     */
    @SerializedName("portraitPath")
    public String driverPhoto;
    @SerializedName("photo")
    public String carPhoto;
    public String startAddress;
    public String endAddress;
    /**
     * Entries are tagged by type; the getters below pick the first entry with type 1 or 3 and
     * never read type 2.
     */
    public List<OrderLoc> orderAddressVos;//起始地详情
    public double refundMoney;//退款金额
    @SerializedName("orderId")
    public long orderId2;

    /**
     * Returns the first type-1 address; an empty string means no list, an empty list or no pickup
     * entry, and a matching entry with a null address is passed through as null.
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
     * Returns 0 when no pickup entry exists, which cannot be told apart from a real latitude of 0.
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

    /**
     * Same scan as getStartLat but for type 3; a list with two destination entries yields the
     * earlier one's latitude.
     */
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

    public class OrderLoc implements Serializable {
        public int type;          //1-上车, 2-途经, 3-目的地
        public String address;
        public double latitude;
        public double longitude;
    }
}

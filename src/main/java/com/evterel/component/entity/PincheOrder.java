/*
 * Carpool order model filled through Gson, holding a status code, vehicle, driver, station and fee
 * fields, and a list of tagged location points. The start and end helpers scan orderAddressVos for
 * the first point of type 1 (start) or 3 (end) and read its address or coordinates. Type 2
 * waypoints are never returned. A missing list or a missing point gives an empty string or 0,
 * never null. The order and its nested location class both implement Serializable, so an order can
 * be written out together with its points.
 */
package com.evterel.component.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 拼车订单
 */
public class PincheOrder implements Serializable {
//    order.status 分录顺序 订单状态(0:未支付 1:已支付待接单 5:已接单 15:订单开始 20:到达上车点 25:订单行程中 30:订单完成 35:超时未上车 40:订单已评价 45:已取消 50:订单退款中 55:订单已退款)

    public static final int PINCHE_STATUS_PAY = 1;
    public static final int PINCHE_STATUS_NEW = 5;
    public static final int PINCHE_STATUS_ASSIGN = 10;
    public static final int PINCHE_STATUS_START = 15;
    public static final int PINCHE_STATUS_ARRIVED = 20;
    public static final int PINCHE_STATUS_RUNNING = 25;
    public static final int PINCHE_STATUS_FINISH = 30;//行程结束
    public static final int PINCHE_STATUS_SKIP = 35;
    public static final int PINCHE_STATUS_REVIEW = 40;
    public static final int PINCHE_STATUS_CANCEL = 45;
    public static final int CARPOOL_ORDER_REFOUND = 55;

    /**
     * Filled from the JSON key id, while orderId2 takes the separate key orderId; the two values
     * are stored independently and neither is copied into the other.
     */
    @SerializedName(value = "id")
    public long orderId;

    public long arriveTime;

    public long finishTime;

    public int payMinute;//支付时间

    public int waitMinute;//等待时间

    public String vehicleColor;
    public String brand;
    public String model;
    public String vehicleNo;
    public String serviceType;

    public String companyPhone;

    public String startAddress;
    public String endAddress;
    public double money;

    public double pickUpFee;
    public double dropOffFee;

    public String timeSlot;
    public int ticketNumber;
    public long lineId;
    public String lineName;

    public long bookTime;
    public String passengerName;
    public String driverPhone;
    public String driverNickName;
    public long driverId;

    /**
     * Holds one of the status codes declared above, compared as a plain int.
     */
    public int status;

    public long companyId;
    public long passengerId;
    public String passengerPhone;
    public long created;

    @SerializedName(value = "orderId")
    public long orderId2;

    public String orderNo;
    public String orderRemark;

    public long startStationId;
    public String startStationName;

    public long endStationId;
    public String endStationName;

    /**
     * Filled from the key star; this field and the next two take JSON keys that differ from their
     * field names.
     */
    @SerializedName(value = "star")
    public double driverStar;

    @SerializedName(value = "portraitPath")
    public String driverPhoto;

    @SerializedName(value = "photo")
    public String carPhoto;
    public int isCancelButton;//是否可以手动取消 0:不可以，1:可以

    public double refundMoney;//退款金额

    /**
     * Points tagged by OrderLoc.type. The getters below use only the first entry with type 1 or 3,
     * so any later duplicate start or end is ignored.
     */
    public List<OrderLoc> orderAddressVos;


    //获取起点
    public String getStartAddr() {
        // A null or empty list returns an empty string instead of failing in the loop.
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return "";
        }
        // Returns the first start point's address; for example, types [2, 1, 1] give the second
        // entry's address.
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 1) {
                return orderLoc.address;
            }
        }
        return "";
    }

    //获取终点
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

    //获取起点地址纬度
    public double getStartLat() {
        // Gives 0 when there is no start point, which cannot be told apart from a real latitude of
        // 0.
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


    //获取起点地址的经度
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

    //获取终点地址的纬度
    public double getEndLat() {

        // Follows the same rule as the start getters: there is no end point of type 3, so the
        // result is 0.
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

    //获取终点地址的经度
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
     * Inner class, so each instance is bound to an enclosing order. Only types 1 and 3 are read by
     * the order's getters.
     */
    public class OrderLoc implements Serializable {
        public double latitude;
        public double longitude;
        public int type;//1:起点，2：途经点，3：终点
        public String address;
    }

}

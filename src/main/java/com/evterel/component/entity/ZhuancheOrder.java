/*
 * Serializable order model whose JSON keys map onto public fields, with Gson's SerializedName
 * renaming "id" and "portraitPath". The getters turn the nested vehicle, driver and location
 * objects into display values. They fall back to "", 5 or 0 when a nested object is null or no
 * matching entry exists. Start and end data share one location list, told apart by type code 1 or
 * 3, and each lookup takes the first match in list order.
 */
package com.evterel.component.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The status codes below are compared against status; they run 1, 5 and then steps of 5 up to 45.
 */
public class ZhuancheOrder implements Serializable {
    //待分配
    public static final int STATUS_NEW = 1;
    //已指派
    public static final int STATUS_ASSIGN = 5;
    //已接单
    public static final int STATUS_TAKE = 10;
    //前往订车点
    public static final int STATUS_GO_TO_BOOK_PLACE = 15;
    //到达订车点
    public static final int STATUS_ARRIVAL_BOOK_PLACE = 20;
    //行程中
    public static final int STATUS_GO_TO_DESTINATION = 25;
    //到达目的地
    public static final int STATUS_ARRIVAL_DESTINATION_ORDER = 30;
    //已完成
    public static final int STATUS_FINISH_ORDER = 35;
    //待评价
    public static final int STATUS_RATED_ORDER = 40;
    //取消订单
    public static final int STATUS_CANCEL = 45;

    public String companyPhone;
    /**
     * Gson fills this field from the JSON key "id", not "orderId".
     */
    @SerializedName("id")
    public long orderId;// 订单ID，唯一标识
    public String orderNo;

    public long companyId;//专车公司
    public long passengerId;//乘客
    public long driverId;   //司机
    public String driverPhone;
    public String driverNickName;
    /**
     * Both nested objects may be null; the getters below check for that before reading them.
     */
    public Vehicle vehicleVo;
    public Driver driverVo;
    public boolean prepayment;
    public boolean paid;      //是否支付 true已支付 false未支付

    public int isBookOrder;//预约单
    public int waitOrdersMinutes;//已等待时间
    public long beginBookTimes;
    public String serviceType;
    public long bookTime;

    /**
     * Each entry's type selects its role: 1 feeds the start getters, 3 the end getters, and any
     * other type is ignored.
     */
    public List<OrderLoc> orderAddressVos;
    public int status;
    public OrderFee orderFee;

    /**
     * Returns "" only when driverVo is null; a driver whose photo is missing yields null.
     */
    public String getDriverPhoto() {
        if (driverVo != null) {
            return driverVo.photo;
        }
        return "";
    }

    /**
     * Defaults to 5 with no driver, but a driver whose star was never set gives the primitive
     * default 0.0.
     */
    public double getDriverStar() {
        if (driverVo != null) {
            return driverVo.star;
        }
        return 5;
    }

    /**
     * Joins color then model with no separator, so "White" and "Sedan" give "WhiteSedan", and a
     * null part is printed as "null".
     */
    public String getCarType() {
        if (vehicleVo != null) {
            return vehicleVo.vehicleColor + vehicleVo.model;
        }
        return "";
    }

    public String getCarNumber() {
        if (vehicleVo != null) {
            return vehicleVo.vehicleNo;
        }
        return "";
    }

    /**
     * A null or empty list and a list with no type-1 entry all return ""; with two type-1 entries
     * the earlier one wins.
     */
    public String getStartAddr() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return "";
        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 1) {
                    return orderLoc.address;
                }
            }
        }

        return "";
    }

    public String getEndAddr() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return "";
        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 3) {
                    return orderLoc.address;
                }
            }
        }

        return "";
    }

    /**
     * The 0 fallback cannot be told apart from a real coordinate of 0.
     */
    public double getStartLat() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 1) {
                    return orderLoc.latitude;
                }
            }
        }
        return 0;
    }

    public double getStartLng() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 1) {
                    return orderLoc.longitude;
                }
            }
        }
        return 0;
    }

    /**
     * Reads the first type-3 entry, so an order with no end point reports latitude 0.
     */
    public double getEndLat() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 3) {
                    return orderLoc.latitude;
                }
            }
        }
        return 0;
    }

    public double getEndLng() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 3) {
                    return orderLoc.longitude;
                }
            }
        }
        return 0;
    }

    /**
     * Uses the same scan as getStartAddr and returns the same value.
     */
    public String getStartAddress() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return "";
        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 1) {
                    return orderLoc.address;
                }
            }
        }

        return "";
    }

    /**
     * Uses the same scan as getEndAddr and returns the same value.
     */
    public String getEndAddress() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return "";
        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 3) {
                    return orderLoc.address;
                }
            }
        }

        return "";
    }

    /**
     * Non-static inner class: creating one outside ZhuancheOrder needs an enclosing instance, and
     * each object keeps a reference to that order.
     */
    public class Vehicle implements Serializable {
        public String brand;
        public String photo; //车辆照片
        public String model;//车型
        public String vehicleColor;
        public String vehicleNo;
    }

    public class Driver implements Serializable {
        public double star;
        /**
         * Gson reads this from the JSON key "portraitPath".
         */
        @SerializedName("portraitPath")
        public String photo;
    }

    public class OrderFee implements Serializable {
        public double budgetFee;  //预算费用
        public double couponFee;//优惠券金额
        public double shouldPay;
        public double totalFee;
    }

    public class OrderLoc implements Serializable {
        public String address;
        public double latitude;
        public double longitude;
        public int type;//1 起点, 3 终点
    }


}

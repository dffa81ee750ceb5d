/*
 * Plain record of one share order: people, places, coordinates, prices, timestamps and a status
 * code, all as public fields.
 */
package com.dorralix.shareorder.bean;

/**
 * 拼车订单
 */
public class ShareOrder {
    /**
     * Status codes are spaced apart rather than sequential. MyShareOrderAdapter.getStatusName
     * switches on these exact values, so a new code also needs a label there.
     */
    public static final int SHARE_ORDER_CREATE = 1;     //已创建
    public static final int SHARE_ORDER_ACCEPT = 5;     //已接受
    public static final int SHARE_ORDER_DEPART = 10;     //已出发
    public static final int SHARE_ORDER_ARRIVE = 15;     //未支付
    public static final int SHARE_ORDER_PAY = 20;     //已支付
    public static final int SHARE_ORDER_REFUSE = 30;     //已拒绝
    public static final int SHARE_ORDER_CANCEL = 40;     //已取消

    public long id;
    public String orderNo; // 订单编号
    public Long passengerId; //乘客号
    public String passengerName; //乘客名称
    public String passengerPhone; //乘客电话
    public String passengerNote; //乘客备注
    public String departure;//出发地
    public String destination; //目的地
    public Double factPrice;
    public Integer passengerNum; //乘车人数
    public Long shareRouteId; //拼车路线id
    public Double price;//价格
    /**
     * Declared as Integer, so it defaults to null rather than to int's 0.
     */
    public Integer status;//订单状态

    public Long departTime;
    /**
     * Stored in seconds; MyShareOrderAdapter multiplies it by 1000 before formatting.
     */
    public Long bookDepartTime;
    public Long orderEnsureTime;
    public Long driveMile;
    public Long driveTime;
    public Long destTime;

    public Double depLongitude;
    public Double depLatitude;
    public Double destLongitude;
    public Double destLatitude;

    public Long chargeId;

}

/*
 * Holds a person's status codes as strings so they can be compared with equals against string
 * status values; the codes run from 0 to 45 in steps of 5.
 */
package com.evterel.component;

/**
 * 人的状态
 */

public class EmployStatus {

    public static final String OFFLINE = String.valueOf(0);        //离线
    public static final String ONLINE = String.valueOf(5); //上线无订单
    public static final String FREE = String.valueOf(10);          //空闲
    public static final String SEND_ORDER = String.valueOf(15);//推单
    public static final String ACCEPT_ORDER = String.valueOf(20);  //接单
    public static final String TO_START = String.valueOf(25);      //去接乘客
    public static final String ARRIVE_START = String.valueOf(30);  //到达出发点
    public static final String TO_END = String.valueOf(35);        //去终点
    public static final String MIDDLE_WAIT = String.valueOf(40);   //经停点等待
    public static final String FROZEN = String.valueOf(45);        //司机账户被冻结
}

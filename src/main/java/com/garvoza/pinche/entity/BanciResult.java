/*
 * Models the schedule query response: a list of schedule entries, each with line, time slot, day,
 * fare, seat and real-time fields.
 */
package com.garvoza.pinche.entity;

import java.util.List;

public class BanciResult {

    public List<Banci> scheduleQueryVos;

    public class Banci{

        public long lineId;
        public long timeSlotId;
        public String lineName;
        public double ticket;
        /**
         * Expected as start and end joined by '-', since BanciInfoFragment splits it there to
         * build the start and end times.
         */
        public String timeSlot;
        public String day;
        public int type;              //座位类型

        public int model;             //班次模式：1:固定班次 2:无固定班次（实时班次）

        public String markingPrice;    //标准价格，存在时，需要显示
        public int markingTicket;      //标准 ticket 数量
        public int seats;             //剩余座位数量

        public long stopTime;          //车辆停止发单时间，单位s,存在实时班时有效
        public int tickets;            //最大选座数量，存在实时班时有效
    }

}

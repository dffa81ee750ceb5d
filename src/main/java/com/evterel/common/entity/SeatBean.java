package com.evterel.common.entity;

import java.io.Serializable;

/**
 * One seat of a schedule; chosen seats travel between screens and are sent as JSON in "sorts".
 */
public class SeatBean implements Serializable {

    /**
     * 座位号
     */
    public int sort;

    /**
     * 座位位置,如"副驾驶"
     */
    public String desc;

    /**
     * 0 可选, 1 已售
     */
    public int status;

    public String getDescAndSeatInfo() {
        return (desc == null ? "" : desc) + sort + "号座";
    }
}

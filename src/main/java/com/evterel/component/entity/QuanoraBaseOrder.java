/*
 * Mutable holder for an order's id, number, integer status and type.
 */
package com.evterel.component.entity;

public class QuanoraBaseOrder {

    public long id;
    public String orderNo;
    public int status;

    public String orderType;

}

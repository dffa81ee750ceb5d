/*
 * Money list row with an id, a time, a type string and a double cost.
 */
package com.evterel.personal.entity;

public class MoneyListBean {
    public long id;
    public long time;
    public String type;
    public double cost;

}

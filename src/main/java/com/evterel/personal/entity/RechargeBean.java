/*
 * Four double values, named one through four, carried in RechargeConfig's object field.
 */
package com.evterel.personal.entity;

public class RechargeBean {

    public double one;
    public double two;
    public double three;
    public double four;
}

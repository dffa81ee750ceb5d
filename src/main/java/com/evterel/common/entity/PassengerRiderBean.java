/*
 * Holds a list of PassengerBean details with a sorts string and a type code.
 */
package com.evterel.common.entity;

import java.util.List;

public class PassengerRiderBean {

    public List<PassengerBean> passengerRiderDetailsVos;

    public String sorts;

    public int type;
}

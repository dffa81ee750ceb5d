package com.evterel.common.entity;

import java.io.Serializable;

/**
 * A rider saved on the passenger's account; riders travel between screens and are sent as JSON in
 * "passengerInfos".
 */
public class PassengerBean implements Serializable {

    public long id;

    public String name;

    public String idCard;
}

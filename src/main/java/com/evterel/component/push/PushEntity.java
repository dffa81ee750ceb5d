/*
 * Mutable data holder: public fields, no constructor or logic.
 */
package com.evterel.component.push;

/**
 * MQTT推送的位置信息
 */
public class PushEntity {
    /**
     * Defaults to null until assigned.
     */
    public String msg;
    /**
     * Defaults to null until assigned.
     */
    public PushLoc data;
}

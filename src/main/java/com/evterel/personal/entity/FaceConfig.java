/*
 * Holds a single int real-name verification state, whose codes are listed beside the field.
 */
package com.evterel.personal.entity;

public class FaceConfig {

    public int passengerRealState;  //实名认证状态：0=不需要认证，1=需要认证,2=功能暂未开启
}

/*
 * EmResult envelope whose data field carries the AliPay payment parameters.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

public class RechargeResult extends EmResult {
    public AliPay data;
}

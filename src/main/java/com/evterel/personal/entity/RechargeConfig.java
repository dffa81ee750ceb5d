/*
 * EmResult envelope that carries its RechargeBean under object rather than data.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

public class RechargeConfig extends EmResult {
    public RechargeBean object;
}

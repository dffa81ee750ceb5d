/*
 * An EmResult carrying one string value in the qiniuyun field.
 */
package com.evterel.common.entity;

import com.evterel.component.result.EmResult;

public class QiNiuToken extends EmResult {

    public String qiniuyun;

}

/*
 * EmResult envelope with one qiniuyun string; both contracts' getQiNiuToken models emit this type.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

public class QiNiuYunTokenResult extends EmResult {
    public String qiniuyun;
}

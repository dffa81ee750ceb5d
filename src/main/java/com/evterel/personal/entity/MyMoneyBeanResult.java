/*
 * EmResult envelope whose data carries a MyMoneyBean; RechargeContract's model also returns this
 * type.
 */
package com.evterel.personal.entity;

import com.evterel.component.result.EmResult;

public class MyMoneyBeanResult extends EmResult {
    //此接口与MyWallet共用
    public MyMoneyBean data;
}
